package com.alvero.runtime;

public class FrozenThreadInfo {
}
