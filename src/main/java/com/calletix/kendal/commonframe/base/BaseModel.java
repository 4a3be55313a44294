package com.calletix.kendal.commonframe.base;

import java.io.Serializable;

/**
 * Base class of the response models; callbacks hand it on and callers cast it to the concrete
 * response.
 */
public class BaseModel implements Serializable {
}
