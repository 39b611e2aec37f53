/*
 * A plain mutable holder: each field has one getter and one setter, nothing is checked or derived,
 * and the object holds only what a caller sets on it. Reference fields stay null until set, so
 * reading a field that the decoded data never filled gives null rather than an empty value. The
 * structured values (dates, address, weight, height and colours) are immutable objects replaced
 * whole through their setters, so changing one part means building a new object.
 */
package com.dramevik.aamva.model;

/**
 * The holder and document data decoded from a driver's licence or identification card barcode.
 */
public class Document {
    private String issuer;
    private String encodedCountry;
    /**
     * Kept as a String, not the encoder's Version enum, so no range is enforced and any text set
     * here is returned unchanged.
     */
    private String version;
    private String cardType;
    private String lastName;
    private String firstName;
    private String middleName;
    private String suffix;
    /**
     * Typed as BirthDate, and the issue and expiration fields as their own subclasses, so one kind
     * of date cannot be set in place of another, though all share DocumentDate's date and text.
     */
    private BirthDate dateOfBirth;
    /**
     * Holds the address already rendered on one line in three postal code forms; it is set apart
     * from the address parts below, and nothing here keeps the two in step.
     */
    private FullAddress fullAddress;
    /**
     * Sex, like race further down, is free text with no checked set of values.
     */
    private String sex;
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String state;
    private String postalCode;
    private String DLNumber;
    private IssueDate issueDate;
    private ExpirationDate expirationDate;
    /**
     * Compliance type and document discriminator are kept as the strings given, with no parsing.
     */
    private String complianceType;
    private String docDiscriminator;
    /**
     * Endorsements, restriction code and class are each one string, not a list, so several codes
     * stay together in whatever form the setter received.
     */
    private String endorsements;
    private String restrictionCode;
    private String classType;
    /**
     * Weight and height each bundle all their units in one object, so a caller reads kilograms and
     * pounds, or centimetres and feet, from values that were set together.
     */
    private Weight weight;
    private Height height;
    /**
     * The three flags are primitives that start false, so a document whose data never set them
     * reads as no donor, no veteran and not permanent, and unset cannot be told apart from false.
     */
    private boolean organDonor;
    private boolean veteran;
    private String race;
    /**
     * EyeColor and HairColor are separate types, so one cannot be set in place of the other; each
     * holds the colour in every format at once.
     */
    private EyeColor eyeColor;
    private HairColor hairColor;
    /**
     * Set independently of encodedCountry; nothing here compares the two or derives one from the
     * other.
     */
    private String country;
    private boolean documentPermanent;

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getEncodedCountry() {
        return encodedCountry;
    }

    public void setEncodedCountry(String encodedCountry) {
        this.encodedCountry = encodedCountry;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public BirthDate getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(BirthDate dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public FullAddress getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(FullAddress fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getDLNumber() {
        return DLNumber;
    }

    public void setDLNumber(String DLNumber) {
        this.DLNumber = DLNumber;
    }

    public IssueDate getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(IssueDate issueDate) {
        this.issueDate = issueDate;
    }

    public ExpirationDate getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(ExpirationDate expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getComplianceType() {
        return complianceType;
    }

    public void setComplianceType(String complianceType) {
        this.complianceType = complianceType;
    }

    public String getDocDiscriminator() {
        return docDiscriminator;
    }

    public void setDocDiscriminator(String docDiscriminator) {
        this.docDiscriminator = docDiscriminator;
    }

    public String getEndorsements() {
        return endorsements;
    }

    public void setEndorsements(String endorsements) {
        this.endorsements = endorsements;
    }

    public String getRestrictionCode() {
        return restrictionCode;
    }

    public void setRestrictionCode(String restrictionCode) {
        this.restrictionCode = restrictionCode;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public Weight getWeight() {
        return weight;
    }

    public void setWeight(Weight weight) {
        this.weight = weight;
    }

    public Height getHeight() {
        return height;
    }

    public void setHeight(Height height) {
        this.height = height;
    }

    public boolean isOrganDonor() {
        return organDonor;
    }

    public void setOrganDonor(boolean organDonor) {
        this.organDonor = organDonor;
    }

    public boolean isVeteran() {
        return veteran;
    }

    public void setVeteran(boolean veteran) {
        this.veteran = veteran;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public EyeColor getEyeColor() {
        return eyeColor;
    }

    public void setEyeColor(EyeColor eyeColor) {
        this.eyeColor = eyeColor;
    }

    public HairColor getHairColor() {
        return hairColor;
    }

    public void setHairColor(HairColor hairColor) {
        this.hairColor = hairColor;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isDocumentPermanent() {
        return documentPermanent;
    }

    public void setDocumentPermanent(boolean documentPermanent) {
        this.documentPermanent = documentPermanent;
    }
}
