package com.alvero.runtime;

public class Agent {
}
