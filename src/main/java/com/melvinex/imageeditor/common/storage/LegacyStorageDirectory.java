package com.melvinex.imageeditor.common.storage;

import android.os.Environment;

import java.io.File;

/**
 * Before API 8: the folder in the external storage root.
 */
public class LegacyStorageDirectory implements StorageDirResolver {

	@Override
	public File resolve(String name) {
		// Same contract as ExternalStorageDirectory, with a different parent folder.
		return new File(Environment.getExternalStorageDirectory(), name);
	}
}
