/*
 * Describes a playlist track by its URI, display texts and source type. Tracks are compared by
 * type and URI only. The item travels as a Parcelable, so writeToParcel and CREATOR must keep the
 * same field order.
 */
package com.ixlerel.dev718639.app837359;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

/**
 * One track of a playlist. Its type tells where the audio comes from: an asset under the
 * playlist's folder, a remote file, a live stream or a remote playlist still to be expanded.
 */
public class AudioItem implements Parcelable {

	/** The tokens of the track-type arrays are the lower-case names: asset, remote, live, playlist. */
	public enum TrackType {
		ASSET, REMOTE, LIVE, PLAYLIST;

		public boolean isLive() {
			return this == LIVE;
		}

		static TrackType fromToken(String token) {
			// Trims and upper-cases in Locale.US, so a token such as " Remote " parses on any
			// device locale; an unknown token throws IllegalArgumentException.
			return valueOf(token.trim().toUpperCase(Locale.US));
		}
	}

	public String title;
	public String description;
	public String artist;
	public String album;
	public String year;
	public String uri;
	public TrackType type;

	public AudioItem(String uri, String title, String description, TrackType type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	public static AudioItem empty() {
		// An asset with an empty URI and empty texts; artist, album and year stay null.
		return new AudioItem("", "", "", TrackType.ASSET);
	}

	public boolean isRemote() {
		// Every type but ASSET counts as remote, live streams and playlists included, while only
		// REMOTE is downloadable.
		return type != TrackType.ASSET;
	}

	public boolean isAsset() {
		return type == TrackType.ASSET;
	}

	public boolean isDownloadable() {
		return type == TrackType.REMOTE;
	}

	public boolean isSameTrack(AudioItem other) {
		// Titles and other texts are ignored, so a renamed copy of the same URI still matches;
		// TextUtils.equals treats two null URIs as equal.
		return other != null && type == other.type && TextUtils.equals(uri, other.uri);
	}

	public static boolean areSameTrack(AudioItem a, AudioItem b) {
		// Two nulls count as the same track; a single null never does.
		return a == null ? b == null : a.isSameTrack(b);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		// The type goes in by name and comes back through valueOf, so renaming an enum constant
		// breaks parcels written before.
		out.writeString(type.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}

	public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Arguments are evaluated left to right, which reads uri, title, description and type
			// in the order they were written.
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()));
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
