package com.zaldator.web.status;

import java.io.Serializable;

/**
 * Stand-in for the platform's DeletedStatus: the status content of a record that was deleted.
 */
public class DeletedStatus implements Serializable {
    private static final long serialVersionUID = 1L;
}
