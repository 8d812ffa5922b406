// Stand-in for the PullToRefresh library's label setters of the pull header and footer.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setLastUpdatedLabel(CharSequence label);
}
