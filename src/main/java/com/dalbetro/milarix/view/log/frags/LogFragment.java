/*
 * Base fragment for species log screens that owns two shared spinners, one for the hunting tool
 * and one for the method, found inside a harvested-animal container supplied from outside.
 * setHarvestedContainer triggers loadHarvestedAnimalLayout, which looks up the spinners, fills
 * them with any attribute lists already received, picks selections from the log, and then lets
 * values saved in the "CREATE_LOG_ACTIVITY" preferences override them. The lists may arrive before
 * or after the container: setHuntingTools and setMethods keep the list in a field and push it into
 * a spinner that already exists, so either order ends with filled spinners. getHuntingTool and
 * getMethod read the spinners back, and activityResult and getAnimalData are empty here, with
 * getAnimalData overridden by DeerLogFragment.
 */
package com.dalbetro.milarix.view.log.frags;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.dalbetro.milarix.R;
import com.dalbetro.milarix.models.Log;
import com.dalbetro.milarix.models.species.Animal;
import com.dalbetro.milarix.models.species.Attribute;
import com.dalbetro.milarix.util.SLApplication;
import com.dalbetro.milarix.view.reusableviews.SLInputSpinner;

import java.util.List;

public class LogFragment extends Fragment {

  /**
   * Null until a container holding the matching ids has been set; every use in these classes
   * checks for null first.
   */
  public SLInputSpinner weaponsSpinner;
  public SLInputSpinner methodSpinner;

  protected Log log;
  protected Animal animal;
  protected LinearLayout harvestedAnimalLayout;
  protected LinearLayout harvestedContainer;
  protected String type;
  protected boolean editable;
  protected AnimalDataInterface animalDataInterface;
  protected List<Attribute> huntingTools;
  protected List<Attribute> methods;

  public void setAnimal(Animal animal) {
    this.animal = animal;
  }

  protected void loadHarvestedAnimalLayout() {
    // With no container there is nothing to look up; a later setHarvestedContainer call reruns the
    // whole load.
    if (harvestedContainer == null) return;
    weaponsSpinner = (SLInputSpinner) harvestedContainer.findViewById(R.id.weapon_spinner);
    methodSpinner = (SLInputSpinner) harvestedContainer.findViewById(R.id.method_spinner);

    // Lists stored earlier by setHuntingTools or setMethods are applied here, because those
    // setters had no spinner to fill at the time.
    if (huntingTools != null && weaponsSpinner != null) {
      weaponsSpinner.setEntries(huntingTools);
    }

    if (methods != null && methodSpinner != null) {
      methodSpinner.setEntries(methods);
    }

    // A read-only log always shows its saved values. An editable log gets them through
    // setHuntingLookAndMethod, which also needs a non-null log and reapplies them for both once a
    // list arrives.
    if (!editable) {
      if (weaponsSpinner != null && log.getLog_meta() != null) {
        weaponsSpinner.setSelectedItem(Attribute.attribute(animal, "hunting_tool", log.getLog_meta().hunting_tool));
      }
      if (methodSpinner != null && log.getLog_meta() != null) {
        methodSpinner.setSelectedItem(Attribute.attribute(animal, "method", log.getLog_meta().method));
      }
    } else {
      setHuntingLookAndMethod();
    }

    if (weaponsSpinner != null) weaponsSpinner.setEditable(editable);
    if (methodSpinner != null) methodSpinner.setEditable(editable);

    // Runs last, so a stored animal plus the saved tool and method strings win over the selections
    // made above; when find returns null for the stored id (0 if none is stored), those selections
    // stand.
    Animal oldAnimal = (Animal) Animal.find(Animal.class, SLApplication.getAppContext().getSharedPreferences("CREATE_LOG_ACTIVITY", Context.MODE_PRIVATE).getLong("animal_id", 0));
    SharedPreferences editableLog = SLApplication.getAppContext().getSharedPreferences("CREATE_LOG_ACTIVITY", Context.MODE_PRIVATE);
    if (oldAnimal != null) {
      // The attribute is resolved against the stored animal, not the fragment's animal, and a
      // missing saved string is looked up as "".
      if (weaponsSpinner != null)
        weaponsSpinner.setSelectedItem(Attribute.attribute(oldAnimal, "hunting_tool", editableLog.getString("hunting_tool", "")));
      if (methodSpinner != null)
        methodSpinner.setSelectedItem(Attribute.attribute(oldAnimal, "method", editableLog.getString("method", "")));
    }

  }

  private void setHuntingLookAndMethod() {
    // The setters call this even for read-only fragments and possibly before a log exists, so a
    // null log is skipped instead of dereferenced.
    if (log == null) return;

    if (weaponsSpinner != null && log.getLog_meta() != null) {
      weaponsSpinner.setSelectedItem(Attribute.attribute(animal, "hunting_tool", log.getLog_meta().hunting_tool));
    }
    if (methodSpinner != null && log.getLog_meta() != null) {
      methodSpinner.setSelectedItem(Attribute.attribute(animal, "method", log.getLog_meta().method));
    }
  }

  public void setHarvestedContainer(LinearLayout harvestedContainer) {
    this.harvestedContainer = harvestedContainer;
    this.loadHarvestedAnimalLayout();
  }

  public void setType(String type) {
    this.type = type;
  }

  public void activityResult(int resultCode, int requestCode, Intent data) {
  }

  public String getHuntingTool() {
    // Returns "" rather than null while no spinner is bound, so callers always get a string.
    if (weaponsSpinner != null) return weaponsSpinner.getText();
    return "";
  }

  public String getMethod() {
    if (methodSpinner != null) return methodSpinner.getText();
    return "";
  }

  public void getAnimalData() {
  }

  public void setHuntingTools(List<Attribute> huntingTools) {
    this.huntingTools = huntingTools;
    // If the spinner is not bound yet, only the field changes and loadHarvestedAnimalLayout
    // applies the list later.
    if (weaponsSpinner != null) {
      weaponsSpinner.setEntries(huntingTools);
    }
    setHuntingLookAndMethod();
  }

  public void setMethods(List<Attribute> methods) {
    this.methods = methods;
    if (methodSpinner != null) {
      methodSpinner.setEntries(methods);
    }
    setHuntingLookAndMethod();
  }

  public void showContainer(View container) {
    // Only a GONE view is made visible; an INVISIBLE one is left as it is.
    if (container.getVisibility() == View.GONE) container.setVisibility(View.VISIBLE);
  }

  public void hideContainer(View container) {
    if (container == null) return;
    // Only a VISIBLE view is hidden; a null view is ignored.
    if (container.getVisibility() == View.VISIBLE) container.setVisibility(View.GONE);
  }
}
