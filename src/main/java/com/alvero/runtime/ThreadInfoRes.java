package com.alvero.runtime;

public class ThreadInfoRes {
}
