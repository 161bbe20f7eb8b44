/*
 * Mutable wizard data carrying the chosen Ide from IdeChooser to RepositoryPage.
 */
package com.alvero.youmonitor.instructions;

final class IdeSelection {
  Ide ide;
}
