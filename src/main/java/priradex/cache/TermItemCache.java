/*
 * Holds one process-wide list of TermItem objects behind a lazily created singleton. setTermItems
 * replaces the contents only for non-empty input, so null or empty data keeps the previous items.
 * getTermItems hands out the internal list itself, which is null before the first set and after
 * clear.
 */
package priradex.cache;

import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.content.bean.entity.TermItem;

import java.util.ArrayList;
import java.util.List;

/**创建管理items(各种明细条目)的cache
 *
 */
public class TermItemCache {

    private List<TermItem> termItems;
    private static volatile TermItemCache instance;

    private TermItemCache(){

    }

    /**
     * Double-checked locking; the volatile field makes the second check see a fully built
     * instance.
     */
    public static TermItemCache getInstance(){
        if(instance == null){
            synchronized(TermItemCache.class){
                if(instance == null){
                    instance = new TermItemCache();
                }
            }
        }
        return instance;
    }

    public void setTermItems(List<TermItem> data){
        if(!CollectionUtils.isEmpty(data)){
            if(termItems == null){
                termItems = new ArrayList<TermItem>();
            }else{
                termItems.clear();
            }
            termItems.addAll(data);
        }
    }

    public List<TermItem> getTermItems(){
        return termItems;
    }

    public void clear(){
        if(termItems != null){
            termItems.clear();
            termItems = null;
        }
    }
}
