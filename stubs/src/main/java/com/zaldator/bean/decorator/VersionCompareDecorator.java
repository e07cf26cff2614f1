package com.zaldator.bean.decorator;

import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.web.FieldLocator;

import java.util.List;

/**
 * Stand-in for the platform's VersionCompareDecorator: a module bean that marks the differences
 * between the current record and an older version.
 */
public interface VersionCompareDecorator {

    List<FieldLocator> versionCompare(SqlEntity entity, SqlEntity comparedEntity);
}
