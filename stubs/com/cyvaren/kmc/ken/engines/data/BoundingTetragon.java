/*
 * Stand-in for the SDK's engines module (com.cyvaren.kmc.ken), which can't be had here: the type of
 * a detected page's bound, which this module only carries.
 */
package com.cyvaren.kmc.ken.engines.data;

public class BoundingTetragon {
}
