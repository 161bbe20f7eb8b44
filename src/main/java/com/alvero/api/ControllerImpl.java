package com.alvero.api;

public class ControllerImpl {
  public ControllerImpl(String host, int port) {}
}
