/*
 * Bare holder for an area number, an offset and bytes.
 */
package EvviRel;

final class MemoryChunk {
    int area;
    int offset;
    byte[] data;
}
