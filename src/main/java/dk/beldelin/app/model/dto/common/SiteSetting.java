/*
 * Gathers one site's configuration into a single Serializable object. It holds text for the item
 * wording and for a set of named fields, flags for which of those fields the site has, accept and
 * reject point thresholds, and category and sort-type lists for each section. It also holds VIP,
 * event and partner-share settings. Every value arrives through the one positional constructor and
 * sits in public mutable fields. Java serialization walks every field, so each list and its
 * elements must be serializable at runtime; Category declares Serializable.
 */
package dk.beldelin.app.model.dto.common;

import dk.beldelin.app.model.dto.search.SortType;

import java.io.Serializable;
import java.util.List;

public class SiteSetting implements Serializable {
    public int siteId;
    public String siteNameClean;

    public String itemMoreItems;
    public String itemAnItem; // an item
    public String itemTheItem; // the item

    public String facebookAppId;

    /**
     * Not every text field has a matching hasField flag: fieldModel, fieldMake and fieldYear have
     * none. Note also the casing difference between fieldHorsePower and hasFieldHorsepower.
     */
    public String fieldStereo;
    public String fieldModel;
    public String fieldRims;
    public String fieldMake;
    public String fieldEngine;
    public String fieldHorsePower;
    public String fieldNotes;
    public String fieldUnderCarriage;
    public String fieldYear;
    public String fieldInterior;
    public String fieldExtra;
    public String fieldTyres;
    public String fieldStyling;

    /**
     * Stored exactly as passed, with no range or ordering check between the two thresholds.
     */
    public int requiredAcceptPoints;
    public int requiredRejectPoints;

    /**
     * Each flag is independent of its text field, so a flag can be false while the matching text
     * is set, or the reverse.
     */
    public boolean hasFieldUnderCarriage;
    public boolean hasFieldEngine;
    public boolean hasFieldStyling;
    public boolean hasFieldTyres;
    public boolean hasFieldStereo;
    public boolean hasFieldInterior;
    public boolean hasFieldExtra;
    public boolean hasFieldNotes;
    public boolean hasFieldRims;
    public boolean hasFieldHorsepower;

    // SECTIONS
    public List<Category> forumCategories;
    /**
     * Each category list holds top-level Category nodes whose subCategories lists form a tree, and
     * each is null if the caller passed null.
     */
    public List<Category> galleryCategories;
    public List<Category> photoAlbumCategories;
    public List<Category> videoCategories;
    public List<Category> classifiedCategories;
    /**
     * Although declared with the other category lists, streamCategories is taken near the end of
     * the constructor's parameters, after videoRequiresVip.
     */
    public List<Category> streamCategories;

    /**
     * Sort-type lists mirror the sections above, with two exceptions: userSortTypes has no
     * matching category list, and streamCategories has no sort list.
     */
    public List<SortType> classifiedSortTypes;
    public List<SortType> gallerySortTypes;
    public List<SortType> forumSortTypes;
    public List<SortType> photoAlbumSortTypes;
    public List<SortType> videoSortTypes;
    public List<SortType> userSortTypes;

    public String siteAddress;

    /**
     * The two VIP flags are stored independently; nothing here stops videoRequiresVip being true
     * while siteHasVip is false.
     */
    public boolean siteHasVip;
    public boolean videoRequiresVip;

    // EVENT
    public boolean siteHasActiveEvent;
    /**
     * The event name, program URL and colour are kept as given even when siteHasActiveEvent is
     * false, and the colour stays an unparsed String.
     */
    public String siteEventName;
    public String siteEventProgramUrl;
    public String siteEventPrimaryColor;

    /**
     * The share text is stored whether or not sharing is enabled, so readers should check
     * partnerShareEnabled first.
     */
    public boolean partnerShareEnabled;
    public String partnerShareText;

    // Parameters with no field of the same name are accepted but not stored.
    public SiteSetting(int siteId, String siteNameClean, String itemMoreItems, String itemAnItem, String itemTheItem, String facebookAppId, String fieldStereo, String fieldMileage, String fieldMakeMoreMakes, String fieldModel, String fieldRims, String fieldMake, String fieldYearFrom, String fieldYearTo, String fieldEngine, String fieldHorsePower, String fieldRelation, String fieldNotes, String fieldUnderCarriage, String fieldYear, String fieldInterior, String fieldExtra, String fieldTyres, String fieldStyling, int fieldYearType, int requiredAcceptPoints, int requiredRejectPoints, boolean hasFieldUnderCarriage, boolean hasFieldEngine, boolean hasFieldStyling, boolean hasFieldMileage, boolean hasFieldTyres, boolean hasFieldStereo, boolean hasFieldInterior, boolean hasFieldExtra, boolean hasFieldNotes, boolean hasFieldRims, boolean hasFieldHorsepower, List<Category> forumCategories, List<Category> galleryCategories, List<Category> photoAlbumCategories, List<Category> videoCategories, List<Category> classifiedCategories, List<SortType> classifiedSortTypes, List<SortType> gallerySortTypes, List<SortType> forumSortTypes, List<SortType> photoAlbumSortTypes, List<SortType> videoSortTypes, List<SortType> userSortTypes, String siteAddress, boolean siteHasVip, boolean videoRequiresVip, List<Category> streamCategories, boolean siteHasActiveEvent, String siteEventName, String siteEventProgramUrl, String siteEventPrimaryColor, boolean partnerShareEnabled, String partnerShareText) {
        // There are 59 positional parameters, many of them adjacent Strings or booleans, so a
        // swapped argument still compiles. Callers must fill every slot in order, including the
        // ones not stored: fieldMileage and fieldMakeMoreMakes after fieldStereo, fieldYearFrom
        // and fieldYearTo after fieldMake, fieldRelation after fieldHorsePower, fieldYearType
        // before requiredAcceptPoints, and hasFieldMileage between hasFieldStyling and
        // hasFieldTyres. Lists are stored by reference.
        this.siteId = siteId;
        this.siteNameClean = siteNameClean;
        this.itemMoreItems = itemMoreItems;
        this.itemAnItem = itemAnItem;
        this.itemTheItem = itemTheItem;
        this.facebookAppId = facebookAppId;
        this.fieldStereo = fieldStereo;
        this.fieldModel = fieldModel;
        this.fieldRims = fieldRims;
        this.fieldMake = fieldMake;
        this.fieldEngine = fieldEngine;
        this.fieldHorsePower = fieldHorsePower;
        this.fieldNotes = fieldNotes;
        this.fieldUnderCarriage = fieldUnderCarriage;
        this.fieldYear = fieldYear;
        this.fieldInterior = fieldInterior;
        this.fieldExtra = fieldExtra;
        this.fieldTyres = fieldTyres;
        this.fieldStyling = fieldStyling;
        // fieldYearType, requiredAcceptPoints and requiredRejectPoints are three adjacent int
        // parameters, so a call shifted by one stores the year type as the accept threshold and
        // the accept value as the reject threshold.
        this.requiredAcceptPoints = requiredAcceptPoints;
        this.requiredRejectPoints = requiredRejectPoints;
        this.hasFieldUnderCarriage = hasFieldUnderCarriage;
        this.hasFieldEngine = hasFieldEngine;
        this.hasFieldStyling = hasFieldStyling;
        this.hasFieldTyres = hasFieldTyres;
        this.hasFieldStereo = hasFieldStereo;
        this.hasFieldInterior = hasFieldInterior;
        this.hasFieldExtra = hasFieldExtra;
        this.hasFieldNotes = hasFieldNotes;
        this.hasFieldRims = hasFieldRims;
        this.hasFieldHorsepower = hasFieldHorsepower;
        this.forumCategories = forumCategories;
        this.galleryCategories = galleryCategories;
        this.photoAlbumCategories = photoAlbumCategories;
        this.videoCategories = videoCategories;
        this.classifiedCategories = classifiedCategories;
        // Assigned here with the other category lists, though its argument comes after
        // videoRequiresVip.
        this.streamCategories = streamCategories;
        this.classifiedSortTypes = classifiedSortTypes;
        this.gallerySortTypes = gallerySortTypes;
        this.forumSortTypes = forumSortTypes;
        this.photoAlbumSortTypes = photoAlbumSortTypes;
        this.videoSortTypes = videoSortTypes;
        this.userSortTypes = userSortTypes;
        this.siteAddress = siteAddress;
        this.siteHasVip = siteHasVip;
        this.videoRequiresVip = videoRequiresVip;
        // The event values are copied one for one, with no cross-check between the active flag and
        // the name, URL or colour.
        this.siteHasActiveEvent = siteHasActiveEvent;
        this.siteEventName = siteEventName;
        this.siteEventProgramUrl = siteEventProgramUrl;
        this.siteEventPrimaryColor = siteEventPrimaryColor;
        this.partnerShareEnabled = partnerShareEnabled;
        this.partnerShareText = partnerShareText;
    }
}
