/*
 * Holds one news post as delivered in JSON, with every field, including ids, times and status,
 * kept as a raw string. Gson fills the private fields through their SerializedName keys since
 * there are no setters, and the getters return the strings untouched. Picture data arrives in
 * three forms: a list of ids, a small picture and a wide picture.
 */
package ee.syrenor.network.api.magento.dto;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

public class News extends BaseDto
{

	//region > serialVersionUID
	private static final long serialVersionUID = -6961872710199681871L;
	//endregion


	//region > fields
	@SerializedName("post_id")
	private String postId;

	@SerializedName("title")
	private String title;

	@SerializedName("post_content")
	private String postContent;

	@SerializedName("status")
	private String status;

	/**
	 * Stored exactly as sent; no date parsing is done here, so callers must handle the server's
	 * format and a null when the key is absent.
	 */
	@SerializedName("created_time")
	private String createdTime;

	@SerializedName("update_time")
	private String updateTime;

	@SerializedName("identifier")
	private String identifier;

	@SerializedName("user")
	private String user;

	@SerializedName("update_user")
	private String updateUser;

	@SerializedName("meta_keywords")
	private String metaKeywords;

	@SerializedName("meta_description")
	private String metaDescription;

	@SerializedName("comments")
	private String comments;

	@SerializedName("tags")
	private String tags;

	@SerializedName("short_content")
	private String shortContent;

	/** comma separated list of picture ids */
	@SerializedName("pictures")
	private String pictures;

	/**
	 * The small and wide pictures are separate from the pictures id list, and either may be null
	 * when its key is missing.
	 */
	@SerializedName("small_picture")
	private String pictureSmall;

	@SerializedName("wide_picture")
	private String pictureWide;

	/**
	 * Videos come as one raw string with no splitting applied.
	 */
	@SerializedName("videos")
	private String videos;
	//endregion


	//region > getters
	public String getComments()
	{
		return comments;
	}

	public String getCreatedTime()
	{
		return createdTime;
	}

	public String getIdentifier()
	{
		return identifier;
	}

	public String getMetaDescription()
	{
		return metaDescription;
	}

	public String getMetaKeywords()
	{
		return metaKeywords;
	}

	public String getPictureSmall()
	{
		return pictureSmall;
	}

	public String getPictureWide()
	{
		return pictureWide;
	}

	public String getPictures()
	{
		return pictures;
	}

	public String getPostContent()
	{
		return postContent;
	}

	/**
	 * The post id stays a string, so comparing or sorting by it uses text order, for example "10"
	 * sorts before "9".
	 */
	public String getPostId()
	{
		return postId;
	}

	public String getShortContent()
	{
		return shortContent;
	}

	public String getStatus()
	{
		return status;
	}

	public String getTags()
	{
		return tags;
	}

	public String getTitle()
	{
		return title;
	}

	public String getUpdateTime()
	{
		return updateTime;
	}

	public String getUpdateUser()
	{
		return updateUser;
	}

	public String getUser()
	{
		return user;
	}

	public String getVideos()
	{
		return videos;
	}
	//endregion


	//region > toString
	@Override
	@NonNull
	public String toString()
	{
		// Prints every field, including the full post content, then the base class text.
		return "News{" +
				 "postId='" + postId + '\'' +
				 ", title='" + title + '\'' +
				 ", postContent='" + postContent + '\'' +
				 ", status='" + status + '\'' +
				 ", createdTime='" + createdTime + '\'' +
				 ", updateTime='" + updateTime + '\'' +
				 ", identifier='" + identifier + '\'' +
				 ", user='" + user + '\'' +
				 ", updateUser='" + updateUser + '\'' +
				 ", metaKeywords='" + metaKeywords + '\'' +
				 ", metaDescription='" + metaDescription + '\'' +
				 ", comments='" + comments + '\'' +
				 ", tags='" + tags + '\'' +
				 ", shortContent='" + shortContent + '\'' +
				 ", pictures='" + pictures + '\'' +
				 ", pictureSmall='" + pictureSmall + '\'' +
				 ", pictureWide='" + pictureWide + '\'' +
				 ", videos='" + videos + '\'' +
				 "} " + super.toString();
	}
	//endregion > toString
}
