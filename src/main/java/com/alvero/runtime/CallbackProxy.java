package com.alvero.runtime;

public class CallbackProxy {
}
