/*
 * Fragment base that holds a dictionary result bean, set from outside and read by subclasses
 * through the protected field.
 */
package com.pelterio.radishdict;

import androidx.fragment.app.Fragment;

import com.pelterio.radishdict.data.DictHandlerResultBean;

public class ResultFragment extends Fragment {
    protected DictHandlerResultBean result;

    public void setResult(DictHandlerResultBean result) {
        this.result = result;
    }
}
