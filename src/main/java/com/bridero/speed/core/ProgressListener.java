/*
 * Receives load progress as a percentage, from 0 at the start to 100 when loading ends.
 */
package com.bridero.speed.core;

/**
 * 进度监听器接口
 * 
 *
 */
public abstract interface ProgressListener {

	public abstract void onProgress(int progress);

}
