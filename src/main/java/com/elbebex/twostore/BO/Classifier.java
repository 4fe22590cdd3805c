/*
 * Describes one classifier with its selectable OrgClassifier options, the minimum and maximum
 * number that may be selected, and a required flag. The current selection is held either as one
 * item or as a list. Both lists start empty, so a new instance returns empty lists rather than
 * null unless a setter replaces them with null.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;
import java.util.ArrayList;

public class Classifier implements Serializable {
    private String name;
    private String id;
    private OrgClassifier orgClassifier_selected;
    private boolean required;

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    private int min_selected;
    /**
     * Neither bound is checked against the size of organizationClassifieresSelected here; a caller
     * that enforces them must compare the list size itself.
     */
    private int max_selected;

    public int getMin_selected() {
        return min_selected;
    }

    public void setMin_selected(int min_selected) {
        this.min_selected = min_selected;
    }

    public int getMax_selected() {
        return max_selected;
    }

    public void setMax_selected(int max_selected) {
        this.max_selected = max_selected;
    }


    private ArrayList<OrgClassifier> organizationClassifieresSelected = new ArrayList<>();


    public ArrayList<OrgClassifier> getOrganizationClassifieresSelected() {
        return organizationClassifieresSelected;
    }

    public void setOrganizationClassifieresSelected(ArrayList<OrgClassifier> organizationClassifieresSelected) {
        this.organizationClassifieresSelected = organizationClassifieresSelected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<OrgClassifier> getOrg_classifiers() {

        return org_classifiers;
    }

    public void setOrg_classifiers(ArrayList<OrgClassifier> org_classifiers) {
        this.org_classifiers = org_classifiers;
    }

    public OrgClassifier getOrgClassifier_selected() {
        return orgClassifier_selected;
    }

    public void setOrgClassifier_selected(OrgClassifier orgClassifier_selected) {
        this.orgClassifier_selected = orgClassifier_selected;
    }

    /**
     * This field comes after the methods but is still set when the object is built, because field
     * initializers run before the constructor body wherever they appear.
     */
    private ArrayList<OrgClassifier> org_classifiers = new ArrayList<>();
}
