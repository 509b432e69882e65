package com.melvinex.imageeditor.common.storage;

import android.os.Environment;

import java.io.File;

/**
 * API 8 and up: the folder in the device's public pictures folder.
 */
public class ExternalStorageDirectory implements StorageDirResolver {

	@Override
	public File resolve(String name) {
		// The returned folder may not exist yet; nothing here creates it.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
	}
}
