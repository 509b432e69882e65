package com.melvinex.imageeditor.common.storage;

import java.io.File;

/**
 * Where a named folder of the app's pictures lives; callers create it.
 */
public interface StorageDirResolver {

	/**
	 * The name becomes the last part of the returned folder's path.
	 */
	File resolve(String name);
}
