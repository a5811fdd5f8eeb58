/*
 * States are stored by name, so renaming or removing a constant breaks reading older saved values.
 */
package com.ixlerel.dev718639.app837359;

/**
 * What a playlist manager last did with its playlist file. The names are stored in shared
 * preferences, so they must not change.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
