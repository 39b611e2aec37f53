/*
 * Wraps Bouncy Castle ("BC" provider) primitives for key-pair generation, DH/ECDH agreement,
 * digest-based key derivation, CBC encryption and a MAC-based token. Each primitive is configured
 * from the algorithm names and key length that PaceParameters returns for one OID. The methods do
 * not call each other; the only shared state is params, which each method reads on every call.
 * Most failures are logged and answered with an empty or placeholder result rather than an
 * exception.
 */
package app.pace;

import app.asn1.model.ChipAuthenticationInfo;
import app.pace.PasswordTypes.KeyDerivationMode;
import app.card.file.CardUtils;
import app.card.container.template.PublicKeyTemplate;
import app.crypto.util.EcUtils;
import app.crypto.util.PublicKeyCodec;

import com.dramevik.mw.icc.iso7816.type.EccPublicKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaceCrypto {
    public PaceParameters params;
    public final static Logger logger = LoggerFactory.getLogger(PaceCrypto.class);

    public PaceCrypto(PaceParameters params) {
        this.params = params;
    }

    public PaceParameters getParams()
    {
        return params;
    }

    /**
     * Uses the agreement name from params (DH or ECDH) with the BC provider and a fresh
     * SecureRandom, so algParameterSpec must be a group or curve spec for that algorithm. Provider
     * and parameter errors are rethrown as NoSuchAlgorithmException with the cause attached, so
     * callers handle one exception type.
     */
    public KeyPair generateKeyPair(AlgorithmParameterSpec algParameterSpec) throws NoSuchAlgorithmException {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(params.getKeyAgreementAlgorithm(),"BC");
            keyPairGenerator.initialize(algParameterSpec, new SecureRandom());
            return keyPairGenerator.generateKeyPair();
        }catch(NoSuchProviderException | InvalidAlgorithmParameterException e){
            throw new NoSuchAlgorithmException("An error occurred while generating key pair with " + params.getKeyAgreementAlgorithm() + " algorithm",e);
        }
    }

 
 
    /**
     * Hashes digestInput followed by a four-byte counter chosen by mode, then keeps the first
     * keyLength/8 bytes of the hash. Example: "0.4.0.127.0.7.2.2.4.2.2" gives SHA-1 and 128 bits,
     * so 16 of 20 hash bytes are kept; an OID ending in .3 gives SHA-256 and 192 bits, so 24 of
     * 32.
     */
    public SecretKey deriveKey(byte[] digestInput, KeyDerivationMode mode) throws NoSuchAlgorithmException {

    	
        // Failures here and in the checks below are logged and answered with a one-byte
        // SecretKeySpec instead of an exception, so a caller sees a short key rather than a thrown
        // error.
        if (digestInput == null || digestInput.length == 0){
            logger.error("Input Data Null");
        	return new SecretKeySpec(new byte[]{0x00},"");
        }
 
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(params.getDigestAlgorithm(),"BC");

        }catch(NoSuchProviderException e){
            logger.error("Unsupported Digest: " + params.getDigestAlgorithm() + " - Exception: " + e.getMessage());
        	return new SecretKeySpec(new byte[]{0x00},"");
        }
        digest.update(digestInput);
        // 32-bit big-endian counter: 1 = ENC, 2 = MAC, 3 = PASSWORD
        byte[] counter = new byte[]{0x00, 0x00, 0x00,(byte)(mode.ordinal()+1)};
        // The counter must be hashed after the input; its last byte comes from
        // KeyDerivationMode.ordinal(), so the enum's declaration order in PasswordTypes decides
        // which key each mode yields.
        digest.update(counter);

    		
        byte[] hash = digest.digest();

        // The family is found by substring in the transformation. In the PaceParameters tables,
        // DESede is only paired with 128 bits and AES with 128, 192 or 256, so these checks pass
        // for every OID those tables accept.
        if (params.getCipherTransformation().contains("DES")) {
            if(params.getKeyLength() != 128) {
                logger.error("Unsupported Key Length " + params.getKeyLength() + " for KDF function");
            	return new SecretKeySpec(new byte[]{0x00},"");
            }
        }else if (params.getCipherTransformation().contains("AES")){
            if( params.getKeyLength() != 128 && params.getKeyLength() != 192 && params.getKeyLength() != 256) {
               logger.error("Unsupported Key Length " + params.getKeyLength() + " for KDF function");
               return new SecretKeySpec(new byte[]{0x00},"");
            }
        }
        else
        { 
    		logger.error("Unsupported Cipher " + params.getCipherTransformation() + " for KDF function");
        	return new SecretKeySpec(new byte[]{0x00},"");
    	}
    	
    	byte[] key = new byte[params.getKeyLength() >> 3];
    	CardUtils.copyRange(hash, 0, key, 0, key.length);
    	
    	return new SecretKeySpec(key, EcUtils.firstSegment(params.getCipherTransformation()));
    }

    
    /**
     * Runs a one-step DH or ECDH agreement with the BC provider and returns the raw shared secret,
     * unhashed. A missing provider or a key that does not fit the algorithm is logged and yields
     * an empty array, which a caller has to treat as failure.
     */
    public byte[] keyAgreement(PrivateKey privateKey, PublicKey publicKey) throws NoSuchAlgorithmException {
        KeyAgreement keyAgreement;
        try {
            keyAgreement = KeyAgreement.getInstance(params.getKeyAgreementAlgorithm(), "BC");
        }catch (NoSuchProviderException e){
            logger.error("Unsupported Algorithm for Key Agreement: " + params.getCipherTransformation() + " - Exception: " + e.getMessage());
        	return new byte[0];
        }
        	    
        try{
	        keyAgreement.init(privateKey);
	        // lastPhase is true because only two parties take part, so generateSecret may follow
	        // at once.
	        keyAgreement.doPhase(publicKey, true);
        }catch (InvalidKeyException e){
            logger.error("Wrong data for Key Agreement - Exception: " + e.getMessage());
            return new byte[0];
        }
	        
        byte[] sharedSecret=keyAgreement.generateSecret();
	        
    	return sharedSecret;
    }
    
    /* Encrypts with an all-zero IV of one block */
    public byte[] encrypt(SecretKey sharedSecretKey, byte[] data) throws NoSuchAlgorithmException {
    	
        byte[] encryptedData = new byte[0];	
        if(data.length == 0)
            logger.error("Input Data Null");
        else{
        	Cipher cipher;
            try{
        	    cipher = Cipher.getInstance(params.getCipherTransformation(), "BC");
            }catch (NoSuchPaddingException| NoSuchProviderException e){
        	    logger.error("Unsupported Cipher: " + params.getCipherTransformation() + " - Exception: " + e.toString());
                return new byte[0];
            }

            try {
				// The block size comes from the cipher itself, 8 bytes for DESede and 16 for AES,
				// so the IV fits either transformation.
				cipher.init(Cipher.ENCRYPT_MODE, sharedSecretKey, new IvParameterSpec(new byte[cipher.getBlockSize()]));
				
	        }catch (InvalidKeyException|InvalidAlgorithmParameterException e){
	            logger.error("Cipher initialization failed. Block Size: "+Integer.toString(cipher.getBlockSize())+" - Exception: " + e.toString());
                return new byte[0];
	        }
	        try{
	            // With NoPadding the data must already be a multiple of the block size; otherwise
	            // doFinal throws IllegalBlockSizeException and an empty array is returned.
	            encryptedData = cipher.doFinal(data);
		    }catch (IllegalBlockSizeException | BadPaddingException e){
		    	logger.error("Wrong data for cipher - Exception: " + e.toString());
                return new byte[0];
		    }					    	         
        }     
        return encryptedData;
    }

    
    /**
     * Builds a public-key data object and MACs it with integratedKey. The object is the OID as a
     * TLV, followed by the encoded public key under a tag that depends on DH or ECDH, all wrapped
     * in the public-key template tag. For AES the MAC is cut to 8 bytes. A missing OID, an unknown
     * agreement name or a rejected key is logged and skips the MAC.
     */
    public byte[] computeAuthToken(SecretKey integratedKey, PublicKey publicKey, ChipAuthenticationInfo pAccessInforData) throws NoSuchAlgorithmException {
    	
        byte[] oidBytes = null;
        int oid[] = pAccessInforData.protocol.value;
        if(oid != null){
        	
        	byte[] publicKeyEncoded = PublicKeyCodec.encodePublicKey(publicKey);
        	// One byte per component after the first: an 11-component OID gives a 10-byte value,
        	// and the cast keeps only each component's low 8 bits.
        	byte[] publicKeyBytesArray = new byte[oid.length-1];
        	
        	int k=0;
        	
        	// Copy the OID components after the first one as single bytes
        	for(int i=0; i<oid.length-1;i++){
        		
        		publicKeyBytesArray[i]=(byte) oid[++k];
        		
        	}
        	
            oidBytes = CardUtils.encodeTlv((byte) com.dramevik.mw.icc.asn1.type.Oid.TAG.getValue(), publicKeyBytesArray);

	        // Only the tag in front of the encoded key differs between ECDH and DH. Any other
	        // agreement name leaves oidBytes null, and the check below handles that case.
	        if(params.getKeyAgreementAlgorithm().equals("ECDH")){
                byte[] publicKeyBytes = CardUtils.encodeTlv((byte)EccPublicKey.TAG.getValue(),publicKeyEncoded);
                byte[] value = CardUtils.concat(oidBytes,publicKeyBytes);
                oidBytes = CardUtils.appendTlv(PublicKeyTemplate.PUBLIC_KEY_TAG.getBytes(),value);
	        }
	        else if(params.getKeyAgreementAlgorithm().equals("DH")) 
	        {
	        	
	        	byte tagCT = (byte) 0x84;
				
	        	byte[] publicKeyBytes = CardUtils.encodeTlv(tagCT,publicKeyEncoded);
				byte[] value = CardUtils.concat(oidBytes,publicKeyBytes);
				oidBytes = CardUtils.appendTlv(PublicKeyTemplate.PUBLIC_KEY_TAG.getBytes(),value);
	        	
	        } else {
	        	oidBytes=null;
	        }
        }
        else {
            logger.error("Input Data Null");
        	oidBytes= new byte[0];
        }

        // Both the null from an unknown agreement and the empty array from a missing OID end here,
        // before any Mac is created.
        if(oidBytes == null || oidBytes.length == 0)
        {
            logger.error("Input Data Null");
        	
            oidBytes= new byte[0];
            
        	if(params.getMacAlgorithm().contains("AES"))
                return Arrays.copyOfRange(oidBytes, 0 , 8);
        	
        	return oidBytes;
        }
  

	    
    	// Calculate the MAC over the public key data object
        Mac mac = Mac.getInstance(params.getMacAlgorithm()+(params.getMacAlgorithm().contains("ISO9797")?"WITHISO7816-4PADDING":""));
        
        // The Mac created above gets the ISO7816-4 padding suffix only when its name contains
        // ISO9797, giving "ISO9797ALG3MACWITHISO7816-4PADDING"; unlike the other primitives, it is
        // obtained without naming the BC provider.
        try {
			mac.init(integratedKey);
		} catch (InvalidKeyException e) {
	        logger.error("Macer initialization failed. Key: " + integratedKey.getAlgorithm() + 
	        		", " + integratedKey.getFormat() + " - Exception: " + e.getMessage());
        	oidBytes = new byte[0];
        	
        	if(params.getMacAlgorithm().contains("AES"))
                return Arrays.copyOfRange(oidBytes, 0 , 8);
        	
        	return oidBytes;
		}
        mac.update(oidBytes);
        oidBytes = mac.doFinal();
        
    	// AES CMAC produces 16 bytes, and only the first 8 are kept as the token.
    	if(params.getMacAlgorithm().contains("AES")){
            return Arrays.copyOfRange(oidBytes, 0 , 8);
    	}
    	return oidBytes;    	
    }

  
}
