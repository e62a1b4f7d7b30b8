package ee.syrenor.dto;

import ee.syrenor.base.dto.BaseObject;

/**
 * A photo listed in a photos response.
 */
public class Photo extends BaseObject {

    private static final long serialVersionUID = -3106186328513963414L;
}
