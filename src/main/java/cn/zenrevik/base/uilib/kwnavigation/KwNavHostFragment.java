package cn.zenrevik.base.uilib.kwnavigation;

import androidx.navigation.NavHostController;
import androidx.navigation.fragment.NavHostFragment;

/**
 * The host of the app's pages: a NavHostFragment whose controller also has the KwNavigator, on
 * which NavManager builds the page graph, and which takes the activity's back key.
 */
public class KwNavHostFragment extends NavHostFragment {

    @Override
    protected void onCreateNavHostController(NavHostController navHostController) {
        super.onCreateNavHostController(navHostController);
        navHostController.getNavigatorProvider()
                .addNavigator(new KwNavigator(requireContext(), getChildFragmentManager(), getId()));
        // KwNavigator keeps no fragment back stack, so the back key goes to the controller itself.
        navHostController.setOnBackPressedDispatcher(requireActivity().getOnBackPressedDispatcher());
    }
}
