/*
 * Maps a Magento catalogue category from JSON through Gson field names, including nested child
 * categories, so a whole category tree arrives as one object graph. Most attributes stay as raw
 * strings, even flags and counts, and loosely typed ones are kept as Object; nothing is parsed or
 * validated here. The two-argument constructor builds a minimal category from an id and a name and
 * leaves every other field null.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

import java.util.ArrayList;

public class ProductCategory extends BaseDto
{
	private static final long serialVersionUID = 5394344928771675531L;

	/**
	 * entity_id serves as the category id, and getCategoryId and getEntityId both return it.
	 */
	@SerializedName(value= "entity_id")
	private String entityId;
	@SerializedName(value= "entity_type_id")
	private String entityTypeId;
	@SerializedName(value= "attribute_set_id")
	private String attributeSetId;
	
	@SerializedName(value= "parent_id")
	private String parentId;
	/**
	 * Timestamps are kept as the raw strings the server sends.
	 */
	@SerializedName(value= "created_at")
	private String createdAt;
	@SerializedName(value= "updated_at")
	private String updatedAt;
	
	/**
	 * path, position, level and children_count are strings here, so parse them before numeric
	 * comparison or sorting, because string order puts "10" before "9".
	 */
	@SerializedName(value= "path")
	private String path;
	@SerializedName(value= "position")
	private String position;
	@SerializedName(value= "level")
	private String level;
	@SerializedName(value= "children_count")
	private String childrenCount;
	
	/**
	 * Integer rather than int, so an absent store_id stays null instead of becoming 0.
	 */
	@SerializedName(value= "store_id")
	private Integer storeId;

	@SerializedName(value= "name")
	private String name;
	/**
	 * Fields typed Object hold whatever Gson builds for the JSON value, such as a String, a
	 * number, a List or a Map, so check the runtime type before casting.
	 */
	@SerializedName(value= "available_sort_by")
	private Object availableSortBy;
	@SerializedName(value= "url_key")
	private String urlKey;// SEO-friendly name for URL.
	@SerializedName(value= "meta_title")
	private String metaTitle;
	
	@SerializedName(value= "display_mode")
	private String displayMode;
	@SerializedName(value= "custom_design")
	private Object customDesign;
	@SerializedName(value= "page_layout")
	private Object pageLayout;

	@SerializedName(value= "url_path")
	private String urlPath;
	
	/**
	 * Flags arrive as strings, not booleans, so compare their text, because Gson does not convert
	 * them to boolean.
	 */
	@SerializedName(value= "is_active")
	private String isActive;
	@SerializedName(value= "include_in_menu")
	private String includeInMenu;
	@SerializedName(value= "is_anchor")
	private String isAnchor;
	
	@SerializedName(value= "landing_page")
	private String landingPage;
	@SerializedName(value= "custom_use_parent_settings")
	private String customUseParentSettings;
	@SerializedName(value= "custom_apply_to_products")
	private String customApplyToProducts;
	
	@SerializedName(value= "filter_price_range")
	private Object filterPriceRange;
	@SerializedName(value= "description")
	private Object description;
	
	@SerializedName(value= "meta_keywords")
	private String metaKeywords;
	@SerializedName(value= "meta_description")
	private String metaDescription;
	
	@SerializedName(value= "custom_layout_update")
	private Object customLayoutUpdate;
	@SerializedName(value= "custom_design_from")
	private Object customDesignFrom;
	@SerializedName(value= "custom_design_to")
	private Object customDesignTo;
	
	/**
	 * Child categories recurse into this same type, and the list is null when the JSON has no
	 * child key.
	 */
	@SerializedName(value= "child")
	private ArrayList<ProductCategory> children;

	/**
	 * Gson uses this no-arg constructor when one exists and then fills the fields by reflection.
	 */
	public ProductCategory()
	{}
		
	/**
	 * Sets only the id and name, so every other getter on such an instance returns null,
	 * getChildren included.
	 */
	public ProductCategory(String categoryId, String name)
	{
		this.entityId = categoryId;
		this.name = name;
	}
	
	//**************************************************************************

	public String getAttributeSetId()
	{
		return attributeSetId;
	}

	public Object getAvailableSortBy()
	{
		return availableSortBy;
	}

	/**
	 * Returns the same value as getEntityId.
	 */
	public String getCategoryId()
	{
		return entityId;
	}

	/**
	 * Returns the field itself, not a copy, so changes made by the caller alter this category.
	 */
	public ArrayList<ProductCategory> getChildren()
	{
		return children;
	}
	
	public String getChildrenCount()
	{
		return childrenCount;
	}

	public String getCreatedAt()
	{
		return createdAt;
	}

	public String getCustomApplyToProducts()
	{
		return customApplyToProducts;
	}

	public Object getCustomDesign()
	{
		return customDesign;
	}

	public Object getCustomDesignFrom()
	{
		return customDesignFrom;
	}

	public Object getCustomDesignTo()
	{
		return customDesignTo;
	}

	public Object getCustomLayoutUpdate()
	{
		return customLayoutUpdate;
	}

	public String getCustomUseParentSettings()
	{
		return customUseParentSettings;
	}

	public Object getDescription()
	{
		return description;
	}

	public String getDisplayMode()
	{
		return displayMode;
	}

	public String getEntityId()
	{
		return entityId;
	}

	public String getEntityTypeId()
	{
		return entityTypeId;
	}

	public Object getFilterPriceRange()
	{
		return filterPriceRange;
	}

	public String getIncludeInMenu()
	{
		return includeInMenu;
	}

	public String getIsActive()
	{
		return isActive;
	}

	public String getIsAnchor()
	{
		return isAnchor;
	}

	public String getLandingPage()
	{
		return landingPage;
	}

	public String getLevel()
	{
		return level;
	}

	public String getMetaDescription()
	{
		return metaDescription;
	}

	public String getMetaKeywords()
	{
		return metaKeywords;
	}

	public String getMetaTitle()
	{
		return metaTitle;
	}

	public String getName()
	{
		return name;
	}

	public Object getPageLayout()
	{
		return pageLayout;
	}

	public String getParentId()
	{
		return parentId;
	}

	public String getPath()
	{
		return path;
	}

	public String getPosition()
	{
		return position;
	}

	public Integer getStoreId()
	{
		return storeId;
	}

	public String getUpdatedAt()
	{
		return updatedAt;
	}

	public String getUrlKey()
	{
		return urlKey;
	}

	public String getUrlPath()
	{
		return urlPath;
	}

	/**
	 * Lists every field and prints children recursively through their own toString, so a deep tree
	 * produces long output.
	 */
	@Override
	public String toString()
	{
		return "ProductCategory{" +
				"storeId=" + storeId +
				", entityId='" + entityId + '\'' +
				", entityTypeId='" + entityTypeId + '\'' +
				", attributeSetId='" + attributeSetId + '\'' +
				", parentId='" + parentId + '\'' +
				", createdAt='" + createdAt + '\'' +
				", updatedAt='" + updatedAt + '\'' +
				", path='" + path + '\'' +
				", position='" + position + '\'' +
				", level='" + level + '\'' +
				", childrenCount='" + childrenCount + '\'' +
				", name='" + name + '\'' +
				", urlKey='" + urlKey + '\'' +
				", metaTitle='" + metaTitle + '\'' +
				", displayMode='" + displayMode + '\'' +
				", customDesign=" + customDesign +
				", pageLayout=" + pageLayout +
				", urlPath='" + urlPath + '\'' +
				", isActive='" + isActive + '\'' +
				", includeInMenu='" + includeInMenu + '\'' +
				", landingPage='" + landingPage + '\'' +
				", isAnchor='" + isAnchor + '\'' +
				", customUseParentSettings='" + customUseParentSettings + '\'' +
				", customApplyToProducts='" + customApplyToProducts + '\'' +
				", filterPriceRange=" + filterPriceRange +
				", description=" + description +
				", metaKeywords='" + metaKeywords + '\'' +
				", metaDescription='" + metaDescription + '\'' +
				", customLayoutUpdate=" + customLayoutUpdate +
				", availableSortBy=" + availableSortBy +
				", customDesignFrom=" + customDesignFrom +
				", customDesignTo=" + customDesignTo +
				", children=" + children +
				'}';
	}
}
