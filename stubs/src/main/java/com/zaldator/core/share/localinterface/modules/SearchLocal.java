package com.zaldator.core.share.localinterface.modules;

import com.zaldator.core.share.meta.search.SearchResult;
import com.zaldator.core.share.meta.search.StParameter;

/**
 * Stand-in for the platform's SearchLocal: the search EJB.
 */
public interface SearchLocal {

    SearchResult searchData(StParameter param);
}
