package com.alvero.ui;

/**
 * A stub class to tag some private constructors to make them visible to sibling classes.
 */
class ConstructorTag2 {
}
