package com.fenvano.lemp.malps;

import com.fenvano.lemp.malcs.R;

/**
 * View ids inside the layouts of LayoutResIds.
 */
public class ViewResIds {
    public static int progressImage = R.id.progress_image;
    public static int progressMessage = R.id.progress_message;
    public static int torchCheckBox = R.id.torch_check_box;
}
