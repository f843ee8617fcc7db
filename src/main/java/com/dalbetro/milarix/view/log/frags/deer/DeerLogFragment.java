/*
 * Deer log fragment that inflates its own inputs for left and right points, buck name, estimated
 * age and maturity, fills them from a Log when one is given, and shows or hides them by deer type.
 * newInstance writes the inherited log and editable fields directly, and setAnimal must run before
 * the view is created for the maturity list to get entries. onViewCreated binds the views, applies
 * editability and calls populateFields, which passes the stored type to setType to toggle
 * visibility on a later pass of the UI queue. getAnimalData reads the inputs back into one deer
 * AnimalMeta and hands it with an empty LogMeta to the AnimalDataInterface given at creation.
 */
package com.dalbetro.milarix.view.log.frags.deer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalbetro.milarix.R;
import com.dalbetro.milarix.models.Log;
import com.dalbetro.milarix.models.species.AnimalMeta;
import com.dalbetro.milarix.models.species.Attribute;
import com.dalbetro.milarix.models.weather.LogMeta;
import com.dalbetro.milarix.view.log.frags.AnimalDataInterface;
import com.dalbetro.milarix.view.log.frags.LogFragment;
import com.dalbetro.milarix.view.reusableviews.SLInputSpinner;
import com.dalbetro.milarix.view.reusableviews.SLInputTextView;

import java.util.ArrayList;

public class DeerLogFragment extends LogFragment {
  private LinearLayout pointsContainer;
  private SLInputTextView buckNameTextView;
  private SLInputSpinner estimatedAgeSpinner;
  private SLInputSpinner maturitySpinner;
  private SLInputSpinner leftPointsSpinner;
  private SLInputSpinner rightPointsSpinner;

  public DeerLogFragment() {
  }

  /**
   * This form leaves animalDataInterface null; getAnimalData calls that interface, so it needs the
   * three-argument form.
   */
  public static DeerLogFragment newInstance(Log log, boolean editable) {
    DeerLogFragment fragment = new DeerLogFragment();
    fragment.log = log;
    fragment.editable = editable;
    return fragment;
  }

  public static DeerLogFragment newInstance(Log log, boolean editable, AnimalDataInterface animalDataInterface) {
    DeerLogFragment fragment = new DeerLogFragment();
    fragment.log = log;
    fragment.editable = editable;

    fragment.animalDataInterface = animalDataInterface;
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_deer_log, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Has an effect only when setHarvestedContainer already bound the shared spinners before this
    // view existed.
    if (weaponsSpinner != null) weaponsSpinner.setEntries(huntingTools);
    if (methodSpinner != null) methodSpinner.setEntries(methods);
    pointsContainer = (LinearLayout) view.findViewById(R.id.points_container);
    buckNameTextView = (SLInputTextView) view.findViewById(R.id.buck_name_textview);
    estimatedAgeSpinner = (SLInputSpinner) view.findViewById(R.id.estimated_age_spinner);
    maturitySpinner = (SLInputSpinner) view.findViewById(R.id.maturity_spinner);
    // The points spinners are looked up in the activity's view tree, not in this fragment's view,
    // so they resolve only once the fragment is attached and those ids exist in the activity.
    leftPointsSpinner = (SLInputSpinner) getActivity().findViewById(R.id.left_points_spinner);
    rightPointsSpinner = (SLInputSpinner) getActivity().findViewById(R.id.right_points_spinner);

    buckNameTextView.setEditable(editable);
    estimatedAgeSpinner.setEditable(editable);
    maturitySpinner.setEditable(editable);
    leftPointsSpinner.setEditable(editable);
    rightPointsSpinner.setEditable(editable);

    // Without an animal set through setAnimal beforehand, no maturity entries are set here.
    if (animal != null) maturitySpinner.setEntries(Attribute.attributeList(animal, "maturity", "Doe", null));
    if (log != null) populateFields();
  }

  /**
   * Expects the log to carry log meta and at least one animal meta entry, since the type is read
   * from index 0 without a size check.
   */
  private void populateFields() {
    //log_meta fields
    if (weaponsSpinner != null)
      weaponsSpinner.setSelectedText(log.getLog_meta().hunting_tool);
    if (methodSpinner != null)
      methodSpinner.setSelectedText(log.getLog_meta().method);

    // The first animal meta entry decides which groups of inputs are visible.
    setType(log.getAnimal_meta().get(0).type);
    if (log.getAnimalMetum() != null) {
      // Values are selected by their text form: 8 left points becomes "8" and an age of 2.5f
      // becomes "2.5", so the spinner entries must match that format to be found.
      leftPointsSpinner.setSelectedText(Long.toString(log.getAnimalMetum().left_points));
      rightPointsSpinner.setSelectedText(Long.toString(log.getAnimalMetum().right_points));
      buckNameTextView.setText(log.getAnimalMetum().buck_name);
      estimatedAgeSpinner.setSelectedText(Float.toString(log.getAnimalMetum().age));
      maturitySpinner.setSelectedItem(Attribute.attribute(log.getAnimal(), "maturity", log.getAnimalMetum().maturity));
    }

    leftPointsSpinner.setEditable(editable);
    rightPointsSpinner.setEditable(editable);
    buckNameTextView.setEditable(editable);
    estimatedAgeSpinner.setEditable(editable);
    maturitySpinner.setEditable(editable);
  }

  /**
   * Replaces the base setter without storing the type; it only toggles visibility and needs
   * pointsContainer to be bound by onViewCreated first.
   */
  public void setType(final String type) {
    if (type == null) return;
    // Posting defers the visibility change to a later run on the UI thread's message queue instead
    // of applying it during the current call.
    pointsContainer.post(new Runnable() {
      @Override
      public void run() {
        // "Buck" shows points, name and age and hides maturity; "Doe" shows maturity and hides the
        // buck fields; any other value hides all four.
        if (type.equals("Buck")) {
          showContainer(pointsContainer);
          showContainer(buckNameTextView);
          showContainer(estimatedAgeSpinner);
        } else {
          hideContainer(pointsContainer);
          hideContainer(buckNameTextView);
          hideContainer(estimatedAgeSpinner);
        }

        if (type.equals("Doe")) {
          showContainer(maturitySpinner);
        } else {
          hideContainer(maturitySpinner);
        }
      }
    });

  }


  /**
   * Blank points or age become null instead of being parsed: left "" gives null, right "6" gives
   * 6L and age "1.5" gives 1.5f; non-numeric text makes parseLong or parseFloat throw
   * NumberFormatException. Name and maturity pass through as raw text.
   */
  public void getAnimalData() {

    AnimalMeta animalMeta = AnimalMeta.newDeer(
      leftPointsSpinner.getText().length() > 0 ? Long.parseLong(leftPointsSpinner.getText()) : null,
      rightPointsSpinner.getText().length() > 0 ? Long.parseLong(rightPointsSpinner.getText()) : null,
      estimatedAgeSpinner.getText() != null && estimatedAgeSpinner.getText().length() > 0 ? Float.parseFloat(estimatedAgeSpinner.getText()) : null,
      buckNameTextView.getText(),
      maturitySpinner.getText()
    );

    ArrayList<AnimalMeta> animalMetaList = new ArrayList<>();
    animalMetaList.add(animalMeta);

    // The list always holds exactly the one AnimalMeta built above, and this fragment puts no
    // values into the new LogMeta.
    animalDataInterface.animalData(new LogMeta(), animalMetaList);
  }

}
