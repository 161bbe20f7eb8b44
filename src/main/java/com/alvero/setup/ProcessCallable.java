package com.alvero.setup;

import java.util.concurrent.Callable;

/**
 * Runs on the background thread that ProcessCommand starts. It drains an already started process
 * using the command's capture flag and charset, which are read when call runs.
 */
class ProcessCallable implements Callable<ProcessResult> {
  final Process process;
  final ProcessCommand runner;

  ProcessCallable(final ProcessCommand runner, final Process process) {
    this.runner = runner;
    this.process = process;
  }

  public ProcessResult collectResult() {
    return ProcessCommand.collectResult(process, runner.captureOutput, runner.charset);
  }

  @Override
  public ProcessResult call() {
    return collectResult();
  }
}
