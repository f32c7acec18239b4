/*
 * A mutable row with public fields, where siteId alone decides equality and hashing, so a set or
 * map holds one row per folder.
 */
package com.solvito.tiku.live.vod;

import java.util.Objects;

/**
 * One row of the live lesson folders: the finished recordings of one parent folder, or, under
 * siteId "-1", the unfinished ones. Equal by siteId; "-1" sorts first, the others keep their order.
 */
public class FloderVodDownEntity implements Comparable<FloderVodDownEntity> {
	public String siteId;
	public String vodSubject;
	public int number;
	public long length;
	public int percent;

	public FloderVodDownEntity() {
	}

	public FloderVodDownEntity(String siteId) {
		this.siteId = siteId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FloderVodDownEntity
				&& Objects.equals(siteId, ((FloderVodDownEntity) o).siteId);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(siteId);
	}

	@Override
	public int compareTo(FloderVodDownEntity other) {
		// A two-valued order: "-1" compares lower than any other id, so "-1" against "7" is
		// negative, while any two other ids compare equal and a stable sort keeps their order.
		return Boolean.compare(!"-1".equals(siteId), !"-1".equals(other.siteId));
	}
}
