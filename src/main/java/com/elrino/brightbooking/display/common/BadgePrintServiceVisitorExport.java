/*
 * Builds a flat visitor record for the badge print service from either a device visitor view or a
 * visitor being modified plus its host. Both create methods copy ids, times, host details and
 * terms-and-conditions data, then call fillValues. fillValues turns the visitor's field values
 * into labelled export values and lifts the name, email, phone, company and licence plate values
 * into top-level fields.
 */
package com.elrino.brightbooking.display.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class BadgePrintServiceVisitorExport {

    public UUID Id;

    public UUID TypeId;

    public UUID PreRegistrationPersonId;    

    public String QrCodeId;

    public String VisitDate;

    public String StartTime;

    public String EndTime;

    public String Name;

    public String EmailAddress;

    public String PhoneNumber;

    public String CompanyName;

    public String LicensePlate;

    public UUID HostId;

    public String HostName;

    public String HostEmailAddress;

    public UUID TermsAndConditionsId;

    public String TermsAndConditionsVersion;

    public Date TermsAndConditionsApprovedAt;


    public ArrayList<BadgePrintServiceVisitorExportValue> Values;

    /**
     * Replaces Values with a new list on each call; fieldValues must not be null, since the loop
     * reads it directly.
     */
    private void fillValues(ArrayList<VisitorFieldValue> fieldValues) {
        // Map fieldValues to this object
        this.Values = new ArrayList<>();
        for (VisitorFieldValue fieldValue : fieldValues) {
            BadgePrintServiceVisitorExportValue value = new BadgePrintServiceVisitorExportValue();
            value.Type = VisitorTypeFieldType.fromInteger(fieldValue.Type);
            if (fieldValue.SubmittedTranslation != null) { value.Field = fieldValue.SubmittedTranslation.Value; }
            // Checked after the submitted translation, so when both exist the relation
            // translation's text becomes the label; with neither, Field stays null.
            if (fieldValue.RelationTranslation != null) { value.Field = fieldValue.RelationTranslation.Value; }
            value.Value = fieldValue.Value;
            this.Values.add(value);
        }

        // A second pass over the built list: if two values share a type, for example two Name
        // entries, the later one wins; types outside these five remain only in Values.
        for (BadgePrintServiceVisitorExportValue value : this.Values) {
            switch (value.Type) {
                case Name:
                    this.Name = value.Value;
                    break;
                case EmailAddress:
                    this.EmailAddress = value.Value;
                    break;
                case PhoneNumber:
                    this.PhoneNumber = value.Value;
                    break;
                case CompanyName:
                    this.CompanyName = value.Value;
                    break;
                case LicensePlate:
                    this.LicensePlate = value.Value;
                    break;
            }
        }
    }

    /**
     * The host fields stay null when the view has no Host, and this overload does not set
     * VisitDate; HostId comes from the host's NewId.
     */
    public static BadgePrintServiceVisitorExport create(VisitorViewDevice visitorViewDevice) {
        BadgePrintServiceVisitorExport export = new BadgePrintServiceVisitorExport();

        export.Id = visitorViewDevice.Id;
        export.TypeId = visitorViewDevice.TypeId;
        export.PreRegistrationPersonId = visitorViewDevice.PreRegistrationPersonId;
        export.QrCodeId = visitorViewDevice.QrCodeId;
        export.StartTime = visitorViewDevice.StartTime;
        export.EndTime = visitorViewDevice.EndTime;

        if (visitorViewDevice.Host != null) {
            export.HostId = visitorViewDevice.Host.NewId;
            export.HostName = visitorViewDevice.Host.Name;
            export.HostEmailAddress = visitorViewDevice.Host.EmailAddress;
        }

        export.TermsAndConditionsId = visitorViewDevice.TermsAndConditionsId;
        export.TermsAndConditionsVersion = visitorViewDevice.TermsAndConditionsVersion;
        export.TermsAndConditionsApprovedAt = visitorViewDevice.TermsAndConditionsApprovedAt;

        // Name and the other four lifted fields are set only here, from the field values.
        export.fillValues(visitorViewDevice.Values);

        return export;
    }

    /**
     * Same mapping as the view overload, except that VisitDate is copied and the host is passed
     * separately, so a null host leaves the three host fields null.
     */
    public static BadgePrintServiceVisitorExport create(VisitorModify visitorModify, VisitorHost host) {
        BadgePrintServiceVisitorExport export = new BadgePrintServiceVisitorExport();

        export.Id = visitorModify.Id;
        export.TypeId = visitorModify.TypeId;
        export.PreRegistrationPersonId = visitorModify.PreRegistrationPersonId;
        export.QrCodeId = visitorModify.QrCodeId;
        export.VisitDate = visitorModify.VisitDate;
        export.StartTime = visitorModify.StartTime;
        export.EndTime = visitorModify.EndTime;

        if (host != null) {
            export.HostId = host.NewId;
            export.HostName = host.Name;
            export.HostEmailAddress = host.EmailAddress;
        }

        export.TermsAndConditionsId = visitorModify.TermsAndConditionsId;
        export.TermsAndConditionsVersion = visitorModify.TermsAndConditionsVersion;
        export.TermsAndConditionsApprovedAt = visitorModify.TermsAndConditionsApprovedAt;

        export.fillValues(visitorModify.Values);

        return export;
    }
}
