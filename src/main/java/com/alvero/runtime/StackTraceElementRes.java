package com.alvero.runtime;

public class StackTraceElementRes {
}
