package com.apptimize;

// Empty tag type selecting a package constructor (like EmptyMarker)
class AccessTag {
}
