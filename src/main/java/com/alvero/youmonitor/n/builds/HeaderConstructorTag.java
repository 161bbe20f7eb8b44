package com.alvero.youmonitor.n.builds;

/**
 * Marker parameter type for the non-private constructor of {@link RepositoryHeader}.
 */
class HeaderConstructorTag {

}
