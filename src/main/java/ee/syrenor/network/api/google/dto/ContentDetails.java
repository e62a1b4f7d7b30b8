/*
 * Plain data holder for a video's content details: four string fields and a nullable Boolean. Each
 * has a getter and setter that read or store the field unchanged, and a toString lists every
 * field.
 */
package ee.syrenor.network.api.google.dto;

import com.google.gson.annotations.Expose;

import ee.syrenor.base.dto.BaseObject;

public class ContentDetails extends BaseObject {

    @Expose
    private String duration;
    @Expose
    private String dimension;
    @Expose
    private String definition;
    @Expose
    private String caption;
    /**
     * Boxed Boolean, so a missing value stays null instead of defaulting to false; callers must
     * check for null before unboxing.
     */
    @Expose
    private Boolean licensedContent;

    /**
     * If Java serialization is used, a stored instance is accepted only when this id matches. Keep
     * it unless the field layout changes incompatibly.
     */
    private static final long serialVersionUID = -8321000227435301002L;

    public ContentDetails() {
    }

    /**
     * 
     * @return
     *     The duration
     */
    public String getDuration() {
        return duration;
    }

    /**
     * 
     * @param duration
     *     The duration
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * 
     * @return
     *     The dimension
     */
    public String getDimension() {
        return dimension;
    }

    /**
     * 
     * @param dimension
     *     The dimension
     */
    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    /**
     * 
     * @return
     *     The definition
     */
    public String getDefinition() {
        return definition;
    }

    /**
     * 
     * @param definition
     *     The definition
     */
    public void setDefinition(String definition) {
        this.definition = definition;
    }

    /**
     * 
     * @return
     *     The caption
     */
    public String getCaption() {
        return caption;
    }

    /**
     * 
     * @param caption
     *     The caption
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * 
     * @return
     *     The licensedContent
     */
    public Boolean getLicensedContent() {
        return licensedContent;
    }

    /**
     * 
     * @param licensedContent
     *     The licensedContent
     */
    public void setLicensedContent(Boolean licensedContent) {
        this.licensedContent = licensedContent;
    }


    /**
     * String fields are quoted, so a null prints as 'null' inside quotes, while licensedContent
     * prints bare.
     */
    @Override
    public String toString() {
        return "ContentDetails{" +
                "duration='" + duration + '\'' +
                ", dimension='" + dimension + '\'' +
                ", definition='" + definition + '\'' +
                ", caption='" + caption + '\'' +
                ", licensedContent=" + licensedContent +
                '}';
    }
}
