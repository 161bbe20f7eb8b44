/*
 * Empty package-private class with no members or behavior.
 */
package com.alvero.calltree;

class Placeholder
{
}
