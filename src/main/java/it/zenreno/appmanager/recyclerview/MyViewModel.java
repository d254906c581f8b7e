/*
 * Holds the app list as LiveData and offers static entry points that re-sort the adapter's list or
 * push a newly built list out to observers. The MutableLiveData is static, so every MyViewModel
 * instance and the static methods share one list, which lives as long as the process rather than
 * the ViewModel. fetchItems uses postValue and may run off the main thread, while updateItems uses
 * setValue and must run on the main thread.
 */
package it.zenreno.appmanager.recyclerview;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import it.zenreno.appmanager.MyDebug;
import it.zenreno.appmanager.model.CustomAppDataModel;

import java.util.ArrayList;

public class MyViewModel extends ViewModel {

    private static final MutableLiveData<ArrayList<CustomAppDataModel>> itemsLiveData = new MutableLiveData<>();

    public MyViewModel()
    {
        MyDebug.Log_d("___MyViewModel_0___", "itemsLiveData = " + itemsLiveData.getValue());
    }

    public LiveData<ArrayList<CustomAppDataModel>> getItemsLiveData() {
        return itemsLiveData;
    }

    public static void executeSortArray(Context ctx) {
        if (ctx == null)
            return;
        // Sort, then rebuild sections, then notify: sections must be built from the new order
        // before the list is redrawn.
        MainRecyclerSortArray.sortMainArray(ctx, MainRecyclerViewAdapter.getListAppArray());
        MainRecyclerViewAdapter.setSections(ctx, MainRecyclerViewAdapter.getListAppArray());
        MainRecyclerViewAdapter.notifyMainList();
    }

    public static void fetchItems() {
        ArrayList<CustomAppDataModel> newListArray = MainRecyclerViewAdapter.getNewListArray();
        if (newListArray == null)
            return;
        if (itemsLiveData.getValue() != null)
            MyDebug.Log_d("___MyViewModel1___", "newListArray = " + newListArray.size() + " -> itemsLiveData = " + itemsLiveData.getValue().size());
        // postValue delivers later on the main thread, so the getValue read just below can still
        // return the previous list.
        itemsLiveData.postValue(newListArray);
        if (itemsLiveData.getValue() != null)
            MyDebug.Log_d("___MyViewModel2___", "newListArray = " + newListArray.size() + " -> itemsLiveData = " + itemsLiveData.getValue().size());
    }

    public void updateItems(ArrayList<CustomAppDataModel> newList) {
        itemsLiveData.setValue(newList);
        MyDebug.Log_d("___MyViewModel_update___", "itemsLiveData = " + itemsLiveData.getValue());
    }

}
