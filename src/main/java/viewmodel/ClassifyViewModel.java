package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import cn.zenrevik.bean.ClassifyBean;

/**
 * The book categories, shared by the categories page and its sub-category pages.
 */
public class ClassifyViewModel extends ViewModel {
    private final MutableLiveData<List<ClassifyBean>> classifyList = new MutableLiveData<>();

    public MutableLiveData<List<ClassifyBean>> getClassifyList() {
        return classifyList;
    }

    public void setClassifyList(List<ClassifyBean> list) {
        classifyList.setValue(list);
    }
}
