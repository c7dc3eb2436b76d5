package selvevio.yamus.autoplay.clone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.fenvolia.taskerm.helper.TaskerHelperListener;
import com.fenvolia.taskerm.helper.edit.ActionEditHelper;
import java.lang.ref.WeakReference;

public class ActionEdit extends HasArgsEdit implements TextWatcher, AdapterView.OnItemSelectedListener, TaskerHelperListener, DragHelper.ListDragListener
{
    private EditText labelEdit;
    private LinearLayout continueLayout;
    private CheckBox autoCheckBox;
    private CheckBox extraToggle;
    private Action action;
    public ActionEditHelper helper = new ActionEditHelper(this);

    private static class EditHandler extends Handler {
        /**
         * A weak reference lets the screen be released while messages are still queued.
         */
        WeakReference<ActionEdit> editRef;
        int index;

        EditHandler(ActionEdit edit, int index) {
            this.editRef = new WeakReference<>(edit);
            this.index = index;
        }

        @Override
        public void handleMessage(Message message) {
            ActionEdit edit = this.editRef.get();
            // the screen may already be gone when the script reports back
            if (edit == null)
                return;
            switch (message.what) {
                case 1:
                    Log.debug("ActionEdit", "ae exit");
                    AppPrefs.showToast(edit, selvevio.yamus.autoplay.clone.R.string.button_label_ok, new Object[0]);
                    edit.stopScript();
                    return;
                case 2:
                    Bundle b = message.getData();
                    int line = b.getInt("l");
                    String msg = b.getString("m");
                    // The parser's prefix is removed, so "Uncaught SyntaxError: x" is shown as
                    // "x".
                    AppPrefs.showToast(edit, msg.replaceFirst("\\s*Uncaught\\s*SyntaxError:\\s*", ""), new Object[0]);
                    AppPrefs.moveToLine(edit.textFields[this.index], line);
                    edit.stopScript();
                    return;
                default:
                    return;
            }
        }
    }

    private int configureTextField(EditText field, String str)
    {
        // An empty value is shown as "%".
        if (TextUtils.isEmpty(str))
            str = "%";

        field.setLines(1);
        HelpDialog.setInputType(field, 524289);

        AppPrefs.setFieldText(field, str);

        return 0;
    }

    private com.fenvolia.taskerm.action.input.AuthType getSelectedInput()
    {
        final int position = spinners[0].getSelectedItemPosition();
        return ActionSpecs.getAuthType(position);
    }

	private void setActionFromUI() {
        int actionCode = action.getCode();

		// Without the toggle the label is cleared, even if the field still holds text.
		if (extraToggle.isChecked())
			action.setLabel(AppPrefs.textOf(labelEdit));
		else
			action.setLabel(null);

		// Stop-on-error is turned off only when the continue option is both visible and checked.
		if (continueLayout.getVisibility() == View.VISIBLE &&
			autoCheckBox.isChecked()) {
			action.setStopOnError(false);
		}
		else {
			action.setStopOnError(true);
		}
		action.setTouchedArgs(getTouchedArgs());

		for (int i = 0; i < action.getArgCount(); i++)
		{ int newVal;

            int type = action.getArgType(i);

			switch (type)
			{
            // integer argument
            case 0:
			  if (textMode[i]) {
               // The break leaves the switch, so text-mode integer arguments never reach the
               // setInt call below.
               applyVariableArg(action, i);
               break;
              }
              else {
			   if (actionCode == 820)
				   newVal = selectedIndex(i);
               else if (actionCode == 101 &&
            	   (i == 7 ||
            	    i == 6 ||
            	    i == 8 ||
            	    i == 9)) {
                   // Hidden camera arguments are stored as 0 whatever their spinner shows.
                   if (argLayouts[i].getVisibility() == View.GONE)
                	   newVal = 0;
                   else if (i == 9) {
                       newVal = CameraProxy.indexOfLabel(res,
                    		   (String) spinners[i].getSelectedItem(),
                    		   ActionSpecs.focusModeLabels);
                   }
                   else if (i == 8) {
                       newVal = CameraProxy.indexOfLabel(res,
                    		   (String) spinners[i].getSelectedItem(),
                    		   ActionSpecs.choiceIds);
                   }
                   else if (i == 6) {
                       newVal = CameraProxy.indexOfLabel(res,
                    		   (String) spinners[i].getSelectedItem(),
                    		   ActionSpecs.heights);
                   }
                   else if (i == 7) {
                       newVal = CameraProxy.indexOfLabel(res,
                    		   (String) spinners[i].getSelectedItem(),
                    		   ActionSpecs.sequenceChoices);
                   }
                   else
                       newVal = Integer.MAX_VALUE;
                   // A label not found in its list gives -1, which is stored as the first entry,
                   // 0.
                   if (newVal == -1)
                       newVal = 0;
               }
			   else if (ActionSpecs.getChoices(getResources(), actionCode, i, action) != null)
                   newVal = selectedIndex(i);
			   else if (ActionSpecs.isValidOption(actionCode, i)) {
                   int progress = seekBars[i].getProgress();
                   int start = ActionSpecs.getOptionDefault(actionCode, i);
                   // A start of Integer.MIN_VALUE adds no offset; otherwise progress 3 with start
                   // 10 stores 13.
                   if (start > Integer.MIN_VALUE)
                       progress += start;
				   newVal = progress;
               }
               else {
				   String s = AppPrefs.textOf(textFields[i]);
                   if (s.length() == 0) {
                       if (!isSpecialCode(actionCode, i))
                           newVal = 0;
                       else {
                           // For special codes an empty field clears the argument instead of
                           // storing 0.
                           action.getIntArg(i).clear();
                           newVal = Integer.MAX_VALUE;
                       }
                   }
                   else {
                       Integer r = AppPrefs.parseInteger(s);
                       if (r != null)
                           newVal = r.intValue();
                       else {
						   // Text that does not parse as an integer is kept as a variable name,
						   // and the MAX_VALUE marker stops it from being replaced by a number.
						   action.getIntArg(i).setVariable(s);
                           newVal = Integer.MAX_VALUE;
                       }
                   }
               }
              }

				// Integer.MAX_VALUE marks an argument that was already stored as a variable or
				// cleared, so setInt is skipped and that state is not overwritten.
				if (newVal != Integer.MAX_VALUE)
					action.setInt(i, newVal);
				break;

			// string argument
			case 1:
			{ String value = null;

			  if (actionCode == 999)
				  value = (String) spinners[i].getSelectedItem();
              else if (isSetZoomArg(i))
              {
			   if (textMode[i])
			    value = AppPrefs.textOf(textFields[i]);
               else
                value = String.valueOf(seekBars[i].getProgress() + 1);

              }
              else if (actionCode == 51 &&
					i == 3 ||
					actionCode == 547 &&
					i == 1 ||
					(actionCode == 598) &&
					(i == 1 || i == 7))
					value = textFields[i].getText().toString();
                else
      				value = AppPrefs.textOf(textFields[i]);

              { String optionLabel = ActionSpecs.getOptionLabel(actionCode, i);
                if (actionCode == 699 &&
                    i == 2)
                {
                 // The extension is added only when missing, so "tone" becomes "tone.wav" and
                 // "tone.wav" stays as it is.
                 if (!AppPrefs.fileExtension(value, false).equals("wav"))
                  value += ".wav";

                }
                else if (optionLabel.equals("k") &&
						 value.length() == 0)
				{ value = DefaultKeys.create();
                }
				else if (optionLabel.equals("d") ||
						 optionLabel.equals("f")) {
                 // Argument 2 of code 116 keeps its path exactly as typed; all other path
                 // arguments are normalised.
                 if (actionCode != 116 ||
                     i != 2)
                 {
                  value = AppPrefs.normalisePath(value, true);
                 }
                }
              }

              action.setString(i, value);
			}	break;

            case 2:
              // Outside text mode this argument type keeps whatever value it already had.
              if (textMode[i]) {
                String s = AppPrefs.textOf(textFields[i]);
                action.setArgFromText(this, i, s);
              }
                break;

			// boolean argument
			case 3:
              if (ActionSpecs.isLoopable(actionCode, i)) {
				int pick = selectedIndex(i);
				action.setChoice(i, pick);
                  }
              else {
				boolean set = checkBoxes[i].isChecked();
				action.setBool(i, set);
			  }
				break;

            case 4:
			   applyFileArg(action, i);
				break;

            case 5:
				break;

			default:
				Log.error("ActionEdit", "setActionFromUI: bad arg type");
				break;
			}
		}
	}

}
