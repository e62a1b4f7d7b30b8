package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseResp;

/**
 * Response to a create-customer call that keeps the input it was made from, so the caller can
 * match the result to the request.
 */
public class CustomerCreateResp extends BaseResp {
    private static final long serialVersionUID = 5119173332205252921L;

    private final CreationData info;
    private final CustomerCreateInput input;

    /**
     * @param info {@link #info}
     * @param input {@link #input}
     * @param tag Tag of the response
     */
    public CustomerCreateResp (CreationData info, CustomerCreateInput input, String tag) {
        this.info = info;
        this.input = input;
        // tag is inherited from BaseResp; isFor compares against this value.
        this.tag = tag;
    }

    /**
     * @return {@link #info}
     */
    public CreationData getInfo () {
        return info;
    }

    /**
     * @return {@link #input}
     */
    public CustomerCreateInput getInput () {
        return input;
    }

    /**
     * @return  {@link #tag}
     */
    @Override
    public String getTag () {
        return tag;
    }

    /**
     * @param tag Tag to compare to
     * @return Whether the same string was used in constructor
     */
    @Override
    public boolean isFor (String tag) {
        return super.isFor(tag);
    }

    /** @see Object#toString() */
    @Override
    public String toString () {
        return "CustomerCreateResp{" +
                "input=" + input +
                '}';
    }
}
