package com.alvero.runtime;

public class Quoter {
}
