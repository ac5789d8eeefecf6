/*
 * Subclasses FileProvider and adds no behaviour of its own.
 */
package com.sylevik.caption;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
