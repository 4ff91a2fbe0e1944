package app.util;

// Marker type for package access to MemoryTreeModel$1's private constructor
class MemoryTreeModel$2 {}
