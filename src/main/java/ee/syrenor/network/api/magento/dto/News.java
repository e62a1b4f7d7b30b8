package ee.syrenor.network.api.magento.dto;

import android.support.annotation.NonNull;

import b.b.c.x.c_2;

import ee.syrenor.base.dto.loyalty.BaseDto;

/**
 * News post as the server sends it; every field is kept as the raw string, including the times.
 */
public class News extends BaseDto
{

	//region > serialVersionUID
	private static final long serialVersionUID = -6961872710199681871L;
	//endregion


	//region > fields
	@c_2("post_id")
	private String postId;

	/**
	 * Post title text, which may be null when the server omits it.
	 */
	@c_2("title")
	private String title;

	@c_2("post_content")
	private String postContent;

	@c_2("status")
	private String status;

	/**
	 * The timestamp text is not parsed here, so its format is whatever the server sends.
	 */
	@c_2("created_time")
	private String createdTime;

	@c_2("update_time")
	private String updateTime;

	@c_2("identifier")
	private String identifier;

	/**
	 * Name of the post author as given by the server.
	 */
	@c_2("user")
	private String user;

	@c_2("update_user")
	private String updateUser;

	@c_2("meta_keywords")
	private String metaKeywords;

	@c_2("meta_description")
	private String metaDescription;

	@c_2("comments")
	private String comments;

	@c_2("tags")
	private String tags;

	@c_2("short_content")
	private String shortContent;

	/** comma separated list of picture ids */
	@c_2("pictures")
	private String pictures;

	/**
	 * Small and wide images are separate server fields, each of which may be null.
	 */
	@c_2("small_picture")
	private String pictureSmall;

	@c_2("wide_picture")
	private String pictureWide;

	@c_2("videos")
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

	/**
	 * Returns the raw comma separated id string; splitting it is up to the caller.
	 */
	public String getPictures()
	{
		return pictures;
	}

	public String getPostContent()
	{
		return postContent;
	}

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
		// Includes the full post content, so log lines can get long.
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
