/*
 * Supplies the chunk entries that an inspection shows and counts.
 */
package com.alvero.inspections;

interface ChunkProvider {
    ChunkEntry[] getChunks();
}
