/*
 * Records which inclusive position ranges of a fixed-length source are cached. It answers where
 * the next uncached gap lies, whether a range is fully present, and whether the whole source is
 * cached. addInterval appends a range and at once sorts and merges the list, so each query scans
 * it once in order. The mutating and query methods synchronize on the index, and the index can be
 * passed through an Android Parcel.
 */
package com.dianping.videoview.proxy.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.videoview.util.VideoLogger;

import java.util.Collections;
import java.util.LinkedList;

/**
 * 封装文件段缓存的索引，
 * 提供方法来操纵缓存的段 Index
 * 用来判断已缓存的段，即未缓存段 Gap
 */
public class FileCacheIndex implements Parcelable {

	private static final String LOG_TAG = "FileCacheIndex";
	/**
	 * After each addInterval this stays sorted by start, with no overlapping or adjacent entries;
	 * findGap, hasRange, findNextInterval and isComplete rely on that order.
	 */
	private LinkedList<Interval> intervals = new LinkedList<Interval>();
	/**
	 * Total length of the source; interval positions run inclusively from 0 to sourceLength - 1.
	 */
	private int sourceLength;

	public FileCacheIndex(int sourceLength) {
		this.sourceLength = sourceLength;
	}

	public FileCacheIndex(Parcel in) {
		// The read order must match writeToParcel: the length first, then the interval list.
		sourceLength = in.readInt();
		in.readTypedList(intervals, Interval.CREATOR);
		VideoLogger.d(LOG_TAG, "Create from Parcel: sourceLength=" + sourceLength + " " + describeIntervals());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sourceLength);
		dest.writeTypedList(intervals);
		VideoLogger.d(LOG_TAG, "write To Parcel: sourceLength=" + sourceLength + " " + describeIntervals());
	}

	public static final Parcelable.Creator<FileCacheIndex> CREATOR = new Parcelable.Creator<FileCacheIndex>() {

		@Override
		public FileCacheIndex createFromParcel(Parcel in) {
			return readIndex(in);
		}

		@Override
		public FileCacheIndex[] newArray(int size) {
			return newIndexArray(size);
		}

		public FileCacheIndex readIndex(Parcel source) {
			return new FileCacheIndex(source);
		}

		public FileCacheIndex[] newIndexArray(int size) {
			return new FileCacheIndex[size];
		}
	};


	public synchronized void addInterval(Interval interval) {
		intervals.add(interval);
		// Re-merging after every insert keeps the list normalized; the added object may be
		// absorbed into an earlier interval or have its end extended in place.
		intervals = mergeIntervals();
	}

	// Sorts the intervals and joins overlapping or adjacent ones
	private synchronized LinkedList<Interval> mergeIntervals() {
		LinkedList<Interval> result = new LinkedList<Interval>();
		if (intervals == null ||
                intervals.size() < 1) {
			return result;
		}
		Collections.sort(intervals);
		Interval head = null;
		for (Interval cur : intervals) {
			// Ranges that touch are joined because ends are inclusive: [0,9] and [10,19] become
			// [0,19], while [0,9] and [12,19] stay apart. head is the object already in result, so
			// extending its end updates result directly.
			if (head != null && head.end + 1 >= cur.start) {
				if (head.end < cur.end) {
					head.end = cur.end;
				}
                continue;
			}
			result.add(cur);
			head = cur;
		}
		return result;
	}

	public synchronized Interval findNextInterval(int startpos) {
		if (intervals == null ||
                intervals.size() < 1) {
			return null;
		}
		for (Interval cur : intervals) {
			// Returns the first interval that ends past startpos, which may start after it; an
			// interval ending exactly at startpos is skipped.
			if (cur.end > startpos) {
				return cur;
			}
		}
		return null;
	}


	public synchronized Interval findGap(int offset) {
		if (offset >= sourceLength) {
			return null;
		}
		if (intervals == null ||
                intervals.size() < 1) {
			VideoLogger.d(LOG_TAG, "intervals == null || intervals.size() < 1");
			// With nothing cached, everything from offset to the end of the source is returned.
			return new Interval(Math.max(offset, 0), sourceLength - 1);
		}
		// Starting prevEnd at -1 lets a gap begin at 0 when the first interval starts later.
		int prevEnd = -1;
		VideoLogger.d(LOG_TAG, "offset=" + offset);
		for (Interval cur : intervals) {
			VideoLogger.d(LOG_TAG, "current " + cur.toString());
			// With [0,99],[200,299] and length 500, offset 50 gives [100,199], and offset 350
			// falls through to the tail check and gives [350,499]. An offset inside a cached
			// interval yields the gap after that interval.
			if (cur.start > offset) {
				int start = Math.max(offset, prevEnd + 1);
				return new Interval(start, cur.start - 1);
			}
			prevEnd = cur.end;
		}
		if (prevEnd < sourceLength - 1) {
			int start = Math.max(offset, prevEnd + 1);
			return new Interval(start, sourceLength - 1);
		}
		return null;
	}

	public synchronized boolean hasRange(int start, int length) {
		if (intervals == null || intervals.size() < 1) {
			return false;
		}
		for (Interval cur : intervals) {
			// With merged, sorted intervals the range is present only if one interval holds start
			// through start + length - 1; reaching an interval that begins after start means start
			// itself is uncached.
			if (cur.start > start) {
				return false;
			}
			if (cur.end >= (start + length - 1)) {
				return true;
			}
		}
		return false;
	}

	public synchronized boolean isComplete() {
		// True only once merging has produced a single interval spanning 0 to sourceLength - 1.
		return intervals.size() == 1 && intervals.get(0).start == 0 &&
				intervals.get(0).end == sourceLength - 1;
	}

	private synchronized String describeIntervals() {
		if (intervals == null) {
			return "intervals == null";
		} else if (intervals.size() < 1) {
			return "intervals.size() < 1";
		}
		StringBuilder res = new StringBuilder("intervals:");
		for (Interval i : intervals) {
			res.append("[").append(i.start).append(",").append(i.end).append("] ");
		}
		return res.toString();
	}

    public static class Interval implements Parcelable, Comparable {
		public int start;
		public int end;

		public Interval(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public Interval(Parcel in) {
			start = in.readInt();
			end = in.readInt();
		}
		public int length() {
			// Ends are inclusive, so [0,9] has length 10.
			return end - start + 1;
		}
		@Override
		public String toString() {
			return "Interval@" + hashCode() + "=[" + start + "," + end + "]";
		}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(start);
            dest.writeInt(end);
        }
        public int compareStart(Interval other) {
            return start - other.start;
        }
		@Override
		public int compareTo(Object another) {
			return compareStart((Interval)another);
		}

        public static final Parcelable.Creator<Interval> CREATOR = new Parcelable.Creator<Interval>() {

            @Override
            public Interval createFromParcel(Parcel in) {
                return readInterval(in);
            }

            @Override
            public Interval[] newArray(int size) {
                return newIntervalArray(size);
            }

            public Interval readInterval(Parcel source) {
                return new Interval(source);
            }

            public Interval[] newIntervalArray(int size) {
                return new Interval[size];
            }
        };

	}

}
