/*
 * Empty class used as an extra constructor parameter type by ProgressRange and ProgressCounter;
 * ProgressTracker passes null for it.
 */
package com.alvero.ui;

class EmptyTag {
}
