/*
 * Wraps a YouTube video info result together with a location string and a request tag, and reads
 * the content details and duration from the first returned item.
 */
package ee.syrenor.dto;

import android.support.annotation.Nullable;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.google.dto.ContentDetails;
import ee.syrenor.network.api.google.dto.Item;
import ee.syrenor.network.api.google.dto.YoutubeVideoInfoV3;

public class YoutubeVideoInfoResp extends BaseResp {
	private static final long serialVersionUID = 5745605848072253264L;
	private final String location;
	private final YoutubeVideoInfoV3 videoInfo;

	public YoutubeVideoInfoResp(String location, YoutubeVideoInfoV3 videoInfo, String tag) {
		this.location = location;
		this.videoInfo = videoInfo;
		this.tag = tag;
	}

	@Nullable
	public ContentDetails getContentDetails() {
		// Returns null when there is no info or the item list is empty; otherwise only the first
		// item is read, and a non-null videoInfo must yield a non-null item list.
		if (videoInfo == null || videoInfo.getItems().size() <= 0) return null;

		return ((Item) videoInfo.getItems().get(0)).getContentDetails();
	}

	@Nullable
	public String getContentDuration() {
		final ContentDetails contentDetails = getContentDetails();

		if (contentDetails != null) return contentDetails.getDuration();

		return null;
	}

	public String getLocation() {
		return location;
	}

	@Override
	public String getTag() {
		return tag;
	}

	public YoutubeVideoInfoV3 getVideoInfo() {
		return videoInfo;
	}

	@Override
	public String toString() {
		return "YoutubeVideoInfoResp{" +
				"videoInfo=" + videoInfo +
				", location='" + location + '\'' +
				'}';
	}
}
