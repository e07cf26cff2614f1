package com.zaldator.core.share.localinterface.modules;

import com.zaldator.core.share.dto.FieldRight;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the platform's FormatLocal: the EJB of field rights.
 */
public interface FormatLocal {

    Map<String, Map<String, FieldRight>> getFieldRightMap(long beId, Set<String> tables);
}
