/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.alvero.chart.series;

class EmptyAxisBase {

}
