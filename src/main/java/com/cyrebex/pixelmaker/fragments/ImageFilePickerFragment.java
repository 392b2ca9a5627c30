package com.cyrebex.pixelmaker.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrebex.pixelmaker.commands.BusHolder;
import com.cyrebex.pixelmaker.commands.FileSavedMessage;
import com.cyrebex.pixelmaker.commands.LoadImageMessage;
import com.cyrebex.pixelmaker.commands.LoadPaletteMessage;
import com.cyrebex.pixelmaker.commands.SaveImageMessage;
import com.cyrebex.pixelmaker.commands.SavePaletteMessage;
import com.cyrebex.pixelmaker.domain.Palette;
import com.cyrebex.pixelmaker.domain.Prefs;
import com.cyrebex.pixelmaker.free.R;
import com.cyrebex.pixelmaker.view.BaseListAdapter;
import com.cyrebex.pixelmaker.view.ImeUtil;
import com.cyrebex.pixelmaker.view.PaletteView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Dialog to pick a file to open or a name to save as, for images (PNG) and palettes (.pal). It
 * lists one folder at a time, starting in the last folder used for that kind of file.
 */
public class ImageFilePickerFragment extends DialogFragment {

  private static final int MODE_LOAD = 0;
  private static final int MODE_SAVE = 1;
  private static final int MODE_PALETTE_LOAD = 2;
  private static final int MODE_PALETTE_SAVE = 3;

  /** Dialog titles, indexed by mode. */
  private static final String[] TITLES =
      {"Open image", "Save image", "Load palette", "Save palette"};

  private int mode;
  private File currentDir;
  private final List<File> files = new ArrayList<File>();
  private FileAdapter adapter;
  private TextView pathText;
  private EditText nameEdit;

  public static ImageFilePickerFragment newLoadInstance() {
    return newInstance(MODE_LOAD, null);
  }

  public static ImageFilePickerFragment newSaveInstance(File file) {
    return newInstance(MODE_SAVE, file);
  }

  public static ImageFilePickerFragment newPaletteLoadInstance() {
    return newInstance(MODE_PALETTE_LOAD, null);
  }

  public static ImageFilePickerFragment newPaletteSaveInstance(File file) {
    return newInstance(MODE_PALETTE_SAVE, file);
  }

  /**
   * Mode and start file go in the arguments, so a recreated fragment comes back the same.
   */
  private static ImageFilePickerFragment newInstance(int mode, File file) {
    Bundle args = new Bundle();
    args.putInt("mode", mode);
    if (file != null) {
      args.putString("file", file.getAbsolutePath());
    }
    ImageFilePickerFragment fragment = new ImageFilePickerFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    mode = getArguments().getInt("mode");
    final boolean save = mode == MODE_SAVE || mode == MODE_PALETTE_SAVE;
    View v = LayoutInflater.from(getActivity()).inflate(R.layout.image_file_picker_layout, null);

    pathText = (TextView) v.findViewById(R.id.path_text);
    nameEdit = (EditText) v.findViewById(R.id.file_name_edit);
    String startFile = getArguments().getString("file");
    if (save && startFile != null) {
      nameEdit.setText(new File(startFile).getName());
    }
    nameEdit.setVisibility(save ? View.VISIBLE : View.GONE);

    adapter = new FileAdapter(files, mode);
    ListView listView = (ListView) v.findViewById(R.id.file_list);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = files.get(position);
        if (file.isDirectory()) {
          openDir(file);
        } else if (mode == MODE_LOAD) {
          BusHolder.bus().post(new LoadImageMessage(file));
          dismiss();
        } else if (mode == MODE_PALETTE_LOAD) {
          BusHolder.bus().post(new LoadPaletteMessage(file));
          dismiss();
        } else {
          nameEdit.setText(file.getName());
        }
      }
    });

    Prefs prefs = new Prefs(getActivity());
    openDir(isPaletteMode() ? prefs.getLastPaletteDir() : prefs.getLastImageDir());

    AlertDialog.Builder builder =
        new AlertDialog.Builder(getActivity()).setTitle(TITLES[mode]).setView(v)
            .setNegativeButton("Cancel", null);
    if (save) {
      // The click listener is replaced in onShow, so OK does not close the dialog by itself.
      builder.setPositiveButton("OK", null);
    }
    final AlertDialog dialog = builder.create();
    if (save) {
      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
          dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  save();
                }
              });
          ImeUtil.submitOnLastEditText(dialog, nameEdit);
        }
      });
    }
    return dialog;
  }

  @Override
  public void onResume() {
    super.onResume();
    BusHolder.bus().register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    BusHolder.bus().unregister(this);
  }

  /**
   * The save handlers post this synchronously. A failed save leaves the dialog open.
   */
  @Subscribe
  public void onFileSaved(FileSavedMessage message) {
    if (message.isSuccess()) {
      dismiss();
    }
  }

  private boolean isPaletteMode() {
    return mode == MODE_PALETTE_LOAD || mode == MODE_PALETTE_SAVE;
  }

  /**
   * PNG names match in any case. ".pal" is matched exactly, as PaletteFragment does on load.
   */
  private static boolean accepts(int mode, File file) {
    String name = file.getName();
    boolean png = name.toLowerCase(Locale.US).endsWith(".png");
    boolean pal = name.endsWith(".pal");
    if (mode == MODE_PALETTE_LOAD) {
      return pal || png;
    }
    return mode == MODE_PALETTE_SAVE ? pal : png;
  }

  /**
   * Lists the parent (shown as ".."), then the sub-folders, then the files this mode takes, each
   * group sorted by name. The folder is remembered as the last one for its kind.
   */
  private void openDir(File dir) {
    currentDir = dir;
    new Prefs(getActivity()).setLastDir(dir, isPaletteMode());
    pathText.setText(dir.getAbsolutePath());

    List<File> dirs = new ArrayList<File>();
    List<File> matches = new ArrayList<File>();
    File[] children = dir.listFiles();
    if (children != null) {
      for (File child : children) {
        if (child.isDirectory()) {
          dirs.add(child);
        } else if (accepts(mode, child)) {
          matches.add(child);
        }
      }
    }
    Comparator<File> byName = new Comparator<File>() {
      @Override
      public int compare(File lhs, File rhs) {
        return lhs.getName().compareToIgnoreCase(rhs.getName());
      }
    };
    Collections.sort(dirs, byName);
    Collections.sort(matches, byName);

    files.clear();
    adapter.parent = dir.getParentFile();
    if (adapter.parent != null) {
      files.add(adapter.parent);
    }
    files.addAll(dirs);
    files.addAll(matches);
    adapter.notifyDataSetChanged();
  }

  /**
   * A blank name is refused with a toast. The extension is added when missing. The dialog closes
   * only when the FileSavedMessage reports success.
   */
  private void save() {
    String name = nameEdit.getText().toString().trim();
    if (name.isEmpty()) {
      Toast.makeText(getActivity(), "Please enter a file name", Toast.LENGTH_SHORT).show();
      return;
    }
    File file = new File(currentDir, name);
    if (!accepts(mode, file)) {
      file = new File(currentDir, name + (mode == MODE_SAVE ? ".png" : ".pal"));
    }
    if (mode == MODE_SAVE) {
      BusHolder.bus().post(new SaveImageMessage(file));
    } else {
      BusHolder.bus().post(new SavePaletteMessage(file));
    }
  }

  /**
   * Rows show the name, with "/" after folders. In the palette load mode, file rows also show the
   * colors of a .pal file, or those of an image with the corner overlay on.
   */
  static class FileAdapter extends BaseListAdapter<File> {
    private final int mode;
    File parent;

    FileAdapter(List<File> list, int mode) {
      super(list, R.layout.image_file_picker_item);
      this.mode = mode;
    }

    @Override
    protected void populateView(View v, File file) {
      TextView nameText = (TextView) v.findViewById(R.id.file_name_text);
      PaletteView paletteView = (PaletteView) v.findViewById(R.id.palette_view);
      if (file.equals(parent)) {
        nameText.setText("..");
      } else {
        nameText.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
      }
      if (mode != MODE_PALETTE_LOAD || file.isDirectory()) {
        paletteView.setVisibility(View.GONE);
        return;
      }
      paletteView.setVisibility(View.VISIBLE);
      boolean pal = file.getName().endsWith(".pal");
      paletteView.setCornerOverlay(!pal);
      if (pal) {
        List<Integer> colors = null;
        try {
          colors = Palette.fromPalFile(file).getColors();
        } catch (IOException e) {
          // An unreadable palette shows no colors.
        }
        paletteView.setColors(colors);
      } else {
        paletteView.setColors(
            Palette.extractColorsFromBitmap(BitmapFactory.decodeFile(file.getAbsolutePath())));
      }
    }
  }
}
