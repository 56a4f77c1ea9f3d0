package hbsi.yfzx.smartvodapp.view;

/**
 * 上拉下拉加载：回调
 *
 */
public interface PushPullListListener {

    /**
     * 下拉刷新/上拉加载
     *
     * @param pushPullList
     * @param pullTurnUp   true:pull-up(上拉加载)
     * @return true:停止加载刷新
     */
    boolean onRefreshOrMore(PushPullList pushPullList, boolean pullTurnUp);

}
