package com.alvero.runtime;

public class Packet {
}
