/*
 * Lists the four ways of running builds offered in the wizard. Each pairs a display label, an id
 * that selects the tile icon, and the InstructionsTemplate that writes its instructions.
 */
package com.alvero.youmonitor.instructions;

enum Ide {
  /**
   * The argument is the template resource that RepositoryInstructions reads when it writes the
   * page.
   */
  ECLIPSE("Eclipse", "eclipse", new RepositoryInstructions("/youmonitor/templates/eclipse.html")),
  IDEA("IntelliJ IDEA", "idea", new RepositoryInstructions("/youmonitor/templates/idea.html")),
  NETBEANS("NetBeans", "netbeans", new RepositoryInstructions("/youmonitor/templates/netbeans.html")),
  STANDALONE("Command line", "terminal", new CommandLineInstructions());

  final String id;
  final String label;
  final InstructionsTemplate instructions;

  /**
   * The label comes before the id here, while the fields are declared in the opposite order.
   */
  Ide(String label, String id, InstructionsTemplate instructions) {
    if (label == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (id == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (instructions == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    this.id = id;
    this.label = label;
    this.instructions = instructions;
  }
}
