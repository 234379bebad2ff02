package fr.ixsator.android_v2.tool;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Gzip {
	
	/**
	 * 
	 * Function to create a GZIP from a ByteArrayOutputStream
	 * 
	 * @param bytesOut ByteArrayOutputStream
	 * 
	 * @throws IOException
	 * 
	 */
	public static void createGZIP(ByteArrayOutputStream bytesOut) throws IOException{
		// Writes the compressed 131072-byte sample from makeSampleFile(1), not caller data,
		// appended after anything already in bytesOut.
		GZIPOutputStream out = new GZIPOutputStream(bytesOut);
		try {
            byte[] input = makeSampleFile(1);
            out.write(input, 0, input.length);
		} finally
        {
            // We remember always to close the pipe
            out.close();
        }
	}
	/**
	 * 
	 * Function to scan the content of a GZIP
	 * 
	 * 
	 * @param bytesInput The bytes information
	 * 
	 * @return The unzipped byte array, or null if there is not enough memory
	 * 
	 * @throws IOException
	 * 
	 */
	public static byte[] scanGZIP(byte[] bytesInput) throws IOException{
		
		
		//Scan the file size
		ByteArrayInputStream bytesInSize = new ByteArrayInputStream(bytesInput);
		// The data is decompressed twice. This first pass only counts the bytes so the output
		// array can be allocated at the exact size.
		GZIPInputStream inSize = new GZIPInputStream(bytesInSize);
		
		int totalLen = 0;
		
		try {
		    byte buf[] = new byte[4096];
		    int len;
		    while ((len=inSize.read(buf)) > 0)
		        totalLen+=len;
		}
		finally {
		    inSize.close();
		}
		byte[] zipData = null;
		
		ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytesInput);
		GZIPInputStream in = new GZIPInputStream(bytesIn);
		
		long lMemoryAvailable = Tools.calcAvailableMemory();
		
		// totalLen is converted to units of 1024 bytes before the comparison, e.g. 2,097,152 bytes
		// gives 2048. When available memory is lower, null is returned.
		if (lMemoryAvailable < (totalLen/1024) ) {			
			return zipData;
		}else{
		
			try
			{
				// Since our data is binary, we create a array of bytes
				byte[] fileData = new byte[totalLen];
			int off = 0;
			// read can return fewer bytes than asked, so the loop continues until the array is
			// full.
			while (off != fileData.length)
			    off += in.read(fileData, off, fileData.length-off);
			    
			    
			    return fileData;
			}
			finally
			{
			// It is always good practice to close the stream at the end.
			in.close();
			}
		}

	}
	
	/**
	 * Only the last entry's bytes are returned, because each entry overwrites zipData. An archive
	 * with no entries gives null.
	 */
	public static byte[] scanZIP(byte[] bytesInput) throws IOException,DataFormatException {
		
			byte[] zipData = null;
			
			InputStream is = new ByteArrayInputStream(bytesInput);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
		    try {
		        ZipEntry ze;
		       
		        while ((ze = zis.getNextEntry()) != null) {
		            ByteArrayOutputStream baos = new ByteArrayOutputStream();
		            byte[] buffer = new byte[1024];
		            int count;
		            while ((count = zis.read(buffer)) != -1) {
		                baos.write(buffer, 0, count);
		            }
		            zipData = baos.toByteArray();
		        }
		    } finally {
		        zis.close();
		    }
		    
		    return zipData;
	}

	//Function to fill the testing file
	public static byte[] makeSampleFile(int step) throws IOException
    {
        // 512 rows of 256 bytes make 131072 bytes. Byte j of row r is j*(1+r*step) mod 256. Every
        // row starts at 0 because 256*incr wraps to 0, e.g. with step 1, row 1 is 0, 2, 4, and so
        // on.
        final int size = 256 * 512;
        int offset = 0;
        int i = 0;
        int j = 0;
        byte val = 0;
        byte incr = 1;
        byte[] buffer = new byte[size];
        while (i < 512)
        {
            j = 0;
            while (j < 256)
            {
                buffer[offset] = val;
                ++offset;
                val += incr;
                ++j;
            }
            i++;
            incr += step;
        }
        return buffer;
    }
	
}
