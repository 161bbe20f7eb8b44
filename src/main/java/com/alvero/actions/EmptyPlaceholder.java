package com.alvero.actions;

class EmptyPlaceholder {}
